/*
 * Two marker interfaces that add no members: toolbar content extends View, and customizable
 * toolbar content extends toolbar content.
 */
package skip.ui

interface ToolbarContent: View {
}

interface CustomizableToolbarContent: ToolbarContent
