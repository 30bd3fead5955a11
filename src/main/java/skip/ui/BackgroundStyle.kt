/*
 * Resolves the background shape style from the shared environment values at composition time.
 * Brush and color conversion go to any style set there, and otherwise to the default background
 * color. The companion exposes one shared instance.
 */
package skip.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush

/** The backgroundStyle shape style. */
class BackgroundStyle : ShapeStyle {
    @Composable override fun asBrush(opacity: Double, context: ComposeContext?): Brush {
        val backgroundStyle = EnvironmentValues.shared.backgroundStyle
        return if (backgroundStyle != null) {
            // A style set in the environment gets the caller's opacity and context unchanged.
            backgroundStyle.asBrush(opacity = opacity, context = context)
        } else {
            // Fall back to the default `.background`
            Color.background.asBrush(opacity, context = null)
        }
    }

    /**
     * Mirrors asBrush but yields a single color, and the fallback likewise drops the caller's
     * context.
     */
    @Composable override fun asColor(opacity: Double, context: ComposeContext?): androidx.compose.ui.graphics.Color {
        val backgroundStyle = EnvironmentValues.shared.backgroundStyle
        return if (backgroundStyle != null) {
            backgroundStyle.asColor(opacity = opacity, context = context)
        } else {
            // Fall back to the default `.background`
            Color.background.asColor(opacity, context = null)
        }
    }

    companion object: ShapeStyleCompanion {
        /**
         * Returns the same shared instance on every access rather than creating one.
         */
        val background: BackgroundStyle
            get() = shared

        internal val shared = BackgroundStyle()
    }
}
