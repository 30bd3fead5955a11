package skip.ui

/**
 * Conforms to both protocols, so it works in toolbars and view hierarchies.
 */
public class ToolbarTitleMenu : CustomizableToolbarContent, View {
    public constructor()

    // The content is accepted but not used.
    public constructor(content: () -> View)

    public companion object
}
