/*
 * Maps the library's controls and stacks onto Material 3 and layout composables. Each one reads
 * EnvironmentValues.shared for text style, colour and enabled state, and applies context.modifier
 * to its outermost element only. Children are composed with a fresh ComposeContext, so a modifier
 * from outside never reaches them. Picker composes its content once into a
 * LazyItemCollectingComposer to get the item views without drawing them, pairs each view with its
 * tag, and draws the chosen one in a button that opens a menu of all of them.
 */
package skip.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

class Text(private val text: String): View {
    /**
     * The key's value is shown as it is; no lookup is made.
     */
    constructor(key: LocalizedStringKey): this(key.value)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        androidx.compose.material3.Text(text, context.modifier, style = EnvironmentValues.shared.textStyle())
    }
}

class Button(private val action: () -> Unit, private val label: () -> View): View {
    /** Shows the image resource named by systemImage (a PNG of that name) beside the title. */
    constructor(title: String, systemImage: String? = null, action: () -> Unit): this(action, label = {
        ComposeBuilder { composectx: ComposeContext ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (systemImage != null) {
                    // The image dims to alpha 0.38 while the environment disables the button; a
                    // systemImage of "info" loads the resource "info.png".
                    Image(painterResource("$systemImage.png"), systemImage, Modifier.size(20.dp), alpha = if (EnvironmentValues.shared.isEnabled) 1f else 0.38f)
                }
                // The title is composed with the context the builder hands in.
                Text(title).Compose(composectx)
            }
        }
    })

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val environment = EnvironmentValues.shared
        // With no foreground colour in the environment, Unspecified leaves TextButton its default
        // content colour.
        val colors = ButtonDefaults.textButtonColors(contentColor = environment.foregroundColor?.asColor(1.0, context) ?: ComposeColor.Unspecified)
        TextButton(onClick = action, modifier = context.modifier, enabled = environment.isEnabled, colors = colors) {
            // label is called on each composition, so the view it builds is new each time.
            label().Compose(ComposeContext())
        }
    }
}

class TextField(private val label: String, private val text: Binding<String>): View {
    /** An outlined field for the rounded-border style, else a filled one. */
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val environment = EnvironmentValues.shared
        val style = environment.textStyle()
        // A null keyboard type gives Unspecified, the platform's default keyboard.
        val options = KeyboardOptions(keyboardType = environment.keyboardType?.type ?: KeyboardType.Unspecified)
        val placeholder: @Composable () -> Unit = { androidx.compose.material3.Text(label, style = style) }
        // Only roundedBorder picks the outlined field; a null style, the default, gives the filled
        // one.
        if (environment.textFieldStyle == TextFieldStyle.roundedBorder) {
            // The field shows text.wrappedValue, and each edit goes only through the binding's
            // setter. The setter must therefore change what the getter returns, or typed
            // characters vanish on the next composition.
            OutlinedTextField(text.wrappedValue, { text.wrappedValue = it }, context.modifier, environment.isEnabled, textStyle = style, placeholder = placeholder, keyboardOptions = options)
        } else {
            androidx.compose.material3.TextField(text.wrappedValue, { text.wrappedValue = it }, context.modifier, environment.isEnabled, textStyle = style, placeholder = placeholder, keyboardOptions = options)
        }
    }
}

/// Shows the item whose tag equals the selection; opened, it lists every item, and choosing one
/// sets the selection.
class Picker<SelectionValue>(private val label: String, private val selection: Binding<SelectionValue>, private val content: () -> View): View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Composing the content with the collector in its context makes View.Compose hand each
        // view to the collector, which opens builders and keeps the rest, so nothing of the
        // content is drawn here.
        val collector = LazyItemCollectingComposer()
        content().Compose(ComposeContext(collector = collector))
        // Stripping passes wrappers such as padding until it reaches a tag. Each item then pairs
        // that tag's value with its view, and a view that reaches no tag view gets null.
        val items = collector.views.map { view -> view.strippingModifiers({ it == ComposeModifierRole.tag }) { (it as? TagModifierView)?.value } to view }
        // remember keeps the open state across recompositions; the menu starts closed.
        var expanded by remember { mutableStateOf(false) }
        Box(context.modifier) {
            // The button shows the first item whose tag equals the selection under ==, else the
            // Picker's label. With selection "EUR" and items tagged "USD" and "EUR", it shows the
            // EUR item.
            TextButton(onClick = { expanded = true }, enabled = EnvironmentValues.shared.isEnabled) {
                (items.firstOrNull { it.first == selection.wrappedValue }?.second ?: Text(label)).Compose(ComposeContext())
            }
            // Dismissing the menu closes it without changing the selection.
            DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
                // Choosing an item writes its tag to the binding and closes the menu.
                items.forEach { (tag, view) ->
                    @Suppress("UNCHECKED_CAST")
                    DropdownMenuItem(text = { view.Compose(ComposeContext()) }, onClick = {
                        selection.wrappedValue = tag as SelectionValue
                        expanded = false
                    })
                }
            }
        }
    }
}

class VStack(private val alignment: HorizontalAlignment = HorizontalAlignment.center, private val spacing: Double = 8.0, private val content: () -> View): View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // spacing is in dp, so the default of 8.0 puts 8 dp between children.
        Column(context.modifier, Arrangement.spacedBy(spacing.dp), alignment.alignment) { content().Compose(ComposeContext()) }
    }
}

class HStack(private val content: () -> View): View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Unlike VStack, spacing and alignment are fixed here: 8 dp, centred vertically.
        Row(context.modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) { content().Compose(ComposeContext()) }
    }
}

class NavigationStack(private val content: () -> View): View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Only wraps the content in a Box carrying the context modifier.
        Box(context.modifier) { content().Compose(ComposeContext()) }
    }
}
