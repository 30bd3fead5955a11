package skip.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp

/// A view: composes its `body()` unless it draws itself in `ComposeContent`.
interface View {
    /**
     * A view that overrides neither body nor ComposeContent composes nothing.
     */
    fun body(): View = EmptyView

    /**
     * Hands the view to the context's collector when there is one, else composes it.
     */
    @Composable
    fun Compose(context: ComposeContext): ComposeResult {
        val collector = context.collector
        // With a collector present, the view is handed to it and not composed here. The result is
        // ok either way.
        if (collector != null) collector.Compose(this, context) else ComposeContent(context)
        return ComposeResult.ok
    }

    @Composable
    fun ComposeContent(context: ComposeContext) {
        body().Compose(context)
    }

    /**
     * A plain view has no modifiers to strip, so perform receives this view itself.
     */
    fun <R> strippingModifiers(until: (ComposeModifierRole) -> Boolean, perform: (View) -> R): R = perform(this)

    fun padding(edges: Edge.Set = Edge.Set.all): View = padding(edges.insets)

    fun padding(insets: EdgeInsets): View = modifyLayout { padding(start = insets.leading.dp, top = insets.top.dp, end = insets.trailing.dp, bottom = insets.bottom.dp) }

    /**
     * Infinity fills the available width; any other value only caps it.
     */
    fun frame(maxWidth: Double): View = modifyLayout { if (maxWidth == Double.POSITIVE_INFINITY) fillMaxWidth() else widthIn(max = maxWidth.dp) }

    /**
     * Offers the view the largest size of the given ratio that fits, and lets it take what it
     * needs within that.
     */
    fun aspectRatio(ratio: Double, contentMode: ContentMode): View = modifyLayout {
        layout { measurable, constraints ->
            val width = minOf(constraints.maxWidth.toDouble(), constraints.maxHeight * ratio)
            // Minimums are dropped so the content may take less than the box it is offered.
            val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0, maxWidth = width.toInt(), maxHeight = (width / ratio).toInt()))
            layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        }
    }

    fun font(font: Font): View = modifyEnvironment { it.copy(font = font) }

    fun fontWeight(weight: Font.Weight): View = modifyEnvironment { it.copy(fontWeight = weight) }

    fun foregroundColor(color: Color): View = modifyEnvironment { it.copy(foregroundColor = color) }

    fun multilineTextAlignment(alignment: TextAlignment): View = modifyEnvironment { it.copy(multilineTextAlignment = alignment) }

    fun textFieldStyle(style: TextFieldStyle): View = modifyEnvironment { it.copy(textFieldStyle = style) }

    fun keyboardType(type: UIKeyboardType): View = modifyEnvironment { it.copy(keyboardType = type) }

    /**
     * ANDs with the current value, so an inner disabled(false) cannot re-enable a view disabled
     * further out.
     */
    fun disabled(disabled: Boolean): View = modifyEnvironment { it.copy(isEnabled = it.isEnabled && !disabled) }

    fun tag(tag: Any?): View = TagModifierView(this, tag)

    fun navigationTitle(title: String): View = showAbove { androidx.compose.material3.Text(title, Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.headlineMedium) }

    fun toolbar(content: () -> View): View = showAbove {
        // The toolbar content gets a fresh context, so this view's modifier and collector never
        // reach it.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { content().Compose(ComposeContext()) }
    }

    /**
     * Chains onto the context's modifier, so the element that finally draws applies it.
     */
    private fun modifyLayout(modify: Modifier.() -> Modifier): View = ComposeModifierView(targetView = this) {
        it.value = it.value.copy(modifier = it.value.modifier.modify())
    }

    /**
     * The change starts from the shared environment and is provided only while the wrapped view
     * composes.
     */
    private fun modifyEnvironment(change: (EnvironmentValues) -> EnvironmentValues): View = ComposeModifierView(contentView = this) { view, context ->
        CompositionLocalProvider(EnvironmentValues.local provides change(EnvironmentValues.shared)) { view.Compose(context) }
    }

    private fun showAbove(top: @Composable () -> Unit): View = ComposeModifierView(contentView = this) { view, context ->
        Column {
            top()
            view.Compose(context)
        }
    }
}

internal object EmptyView: View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
    }
}

/**
 * What a view composes with: the Compose modifier that the element which draws applies once
 * (children start from a plain context), and an optional collector that takes views instead.
 */
data class ComposeContext(val modifier: Modifier = Modifier, val collector: LazyItemCollectingComposer? = null) {
    val stateSaver: Saver<Any?, Any> get() = autoSaver()
}

enum class ComposeResult {
    ok;
}

enum class ComposeModifierRole {
    unspecified,
    tag;
}

typealias ComposeBuilder = ComposeView

/// Keeps the value given to `tag(_:)`.
internal class TagModifierView(view: View, internal val value: Any?): ComposeModifierView(view, ComposeModifierRole.tag)

/// Collects the views composed with it instead of composing them; builders are opened so their
/// children are collected one by one.
class LazyItemCollectingComposer {
    val views: MutableList<View> = mutableListOf()

    fun append(view: View) {
        views.add(view)
    }

    @Composable
    fun Compose(view: View, context: ComposeContext) {
        // Builders compose in place, so each of their children reaches the collector separately.
        // Factories append their own items, and any other view is appended whole.
        when (view) {
            is ComposeView -> view.ComposeContent(context)
            is LazyItemFactory -> view.appendLazyItemViews(to = this, appendingContext = context)
            else -> append(view)
        }
    }
}

interface LazyItemFactory {
    @Composable
    fun appendLazyItemViews(to: LazyItemCollectingComposer, appendingContext: ComposeContext): ComposeResult

    fun composeLazyItems(context: LazyItemFactoryContext, level: Int)
}

/// How a lazy container shows the items that its factories hand it.
class LazyItemFactoryContext(val sectionHeader: (View) -> Unit)
