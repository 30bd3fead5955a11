/*
 * Defines a View type built from one value of any type, adding no behavior of its own.
 */
package skip.ui

class TableRow(value: Any): View {

    companion object {
    }
}
