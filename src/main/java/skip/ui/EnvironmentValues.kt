/*
 * Keeps the values a view passes to its children in an immutable EnvironmentValues held in a
 * static CompositionLocal. EnvironmentValues.shared reads the nearest provided copy, and the view
 * modifiers provide a changed copy around the view they wrap. The other types are the small values
 * this environment carries, each mapped to a Compose value. Fonts become sizes and weights,
 * alignments and keyboard types become their Compose enums, and edge sets become paddings in dp.
 * Color becomes a Compose colour, computed during composition with an opacity applied.
 */
package skip.ui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import java.awt.Desktop
import java.net.URI
import skip.foundation.URL

/// The values that a view passes down to the views it contains; modifiers change a copy.
data class EnvironmentValues(
    val backgroundStyle: ShapeStyle? = null,
    val openURL: OpenURLAction = OpenURLAction.default,
    val font: Font? = null,
    val fontWeight: Font.Weight? = null,
    val foregroundColor: Color? = null,
    val multilineTextAlignment: TextAlignment? = null,
    val textFieldStyle: TextFieldStyle? = null,
    val keyboardType: UIKeyboardType? = null,
    val isEnabled: Boolean = true
) {
    /** The current text style with this environment's font, weight and alignment. */
    @Composable
    internal fun textStyle(): TextStyle = LocalTextStyle.current.merge(TextStyle(
        fontSize = font?.size?.sp ?: TextUnit.Unspecified,
        fontWeight = (fontWeight ?: font?.weight)?.let { FontWeight(it.value) },
        textAlign = multilineTextAlignment?.align ?: TextAlign.Unspecified))

    companion object {
        // A static local recomposes the whole subtree when a new copy is provided, rather than
        // tracking reads. Where no copy is provided, the defaults apply, with isEnabled true and
        // the default OpenURLAction.
        internal val local = staticCompositionLocalOf { EnvironmentValues() }

        val shared: EnvironmentValues
            // Readable only during composition.
            @Composable get() = local.current
    }
}

class OpenURLAction(private val handler: (URL) -> Unit) {
    /**
     * Lets callers run the action as environment.openURL(url).
     */
    operator fun invoke(url: URL) = handler(url)

    companion object {
        /** Opens the URL in the machine's browser; does nothing where there is none. */
        val default = OpenURLAction { url -> runCatching { Desktop.getDesktop().browse(URI(url.absoluteString)) } }
    }
}

class LocalizedStringKey(internal val value: String)

class Font(internal val size: Double, internal val weight: Weight? = null) {
    /**
     * Keeps the size and replaces any weight.
     */
    fun bold(): Font = Font(size, Weight.bold)

    enum class Weight(internal val value: Int) {
        // Values follow the 100 to 900 scale that Compose's FontWeight takes.
        ultraLight(100),
        bold(700);
    }

    companion object {
        /**
         * textStyle turns sizes into sp, so callout is 16 sp.
         */
        val callout = Font(16.0)
        val title2 = Font(22.0)
    }
}

interface ShapeStyle {
    @Composable
    fun asColor(opacity: Double, context: ComposeContext?): androidx.compose.ui.graphics.Color

    @Composable
    fun asBrush(opacity: Double, context: ComposeContext?): Brush = SolidColor(asColor(opacity, context))
}

interface ShapeStyleCompanion

class Color(private val colorImpl: @Composable () -> androidx.compose.ui.graphics.Color): ShapeStyle {
    @Composable
    override fun asColor(opacity: Double, context: ComposeContext?): androidx.compose.ui.graphics.Color {
        val color = colorImpl()
        // Opacity scales the colour's own alpha rather than replacing it: opaque gray at 0.5 gets
        // alpha 0.5, stored as 0x80, as SkipUITest expects.
        return color.copy(alpha = color.alpha * opacity.toFloat())
    }

    companion object: ShapeStyleCompanion {
        /**
         * Read from the current MaterialTheme at composition, so it follows whatever theme is in
         * effect.
         */
        val background = Color { MaterialTheme.colorScheme.background }
        val gray = Color { androidx.compose.ui.graphics.Color(0xFF8E8E93) }
    }
}

enum class TextAlignment(internal val align: TextAlign) {
    center(TextAlign.Center);
}

enum class TextFieldStyle {
    roundedBorder;
}

enum class UIKeyboardType(internal val type: KeyboardType) {
    decimalPad(KeyboardType.Decimal);
}

enum class HorizontalAlignment(internal val alignment: Alignment.Horizontal) {
    center(Alignment.CenterHorizontally);
}

enum class ContentMode {
    fit;
}

/**
 * Values are in dp when padding applies them.
 */
data class EdgeInsets(val top: Double = 0.0, val leading: Double = 0.0, val bottom: Double = 0.0, val trailing: Double = 0.0)

class Edge {
    /** Edges to pad, with the standard padding of 16 on each. */
    enum class Set(internal val insets: EdgeInsets) {
        horizontal(EdgeInsets(leading = 16.0, trailing = 16.0)),
        /**
         * The positional order is top, leading, bottom, trailing; horizontal leaves top and bottom
         * at 0.
         */
        all(EdgeInsets(16.0, 16.0, 16.0, 16.0));
    }
}
