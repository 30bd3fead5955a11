/*
 * Link shows a label inside a Button that opens a fixed URL when clicked, and the secondary
 * constructors make a Text label from a localized key or a plain string. Each composition copies
 * the environment's openURL action into the field before composing the button.
 */
package skip.ui

import androidx.compose.runtime.Composable
import skip.foundation.URL

class Link(destination: URL, label: () -> View) : View {
    constructor(titleKey: LocalizedStringKey, destination: URL) : this(destination, label = {
        ComposeBuilder { composectx: ComposeContext ->
            Text(titleKey).Compose(composectx)
            ComposeResult.ok
        }
    })
    constructor(title: String, destination: URL) : this(destination, label = {
        ComposeBuilder { composectx: ComposeContext ->
            Text(title).Compose(composectx)
            ComposeResult.ok
        }
    })

    // Replaced with the environment's action on each composition
    internal var openURL: OpenURLAction = OpenURLAction.default
    /**
     * The lambda reads openURL when clicked, not at construction, so it uses the action last set
     * by ComposeContent.
     */
    internal val content: Button = Button(action = { openURL(destination) }, label = label)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        openURL = EnvironmentValues.shared.openURL
        content.Compose(context = context)
    }

    companion object {
    }
}
