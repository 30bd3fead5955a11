/*
 * Draws shapes. A Shape composes a Canvas that fills the space it is given, asks path for an
 * outline in a rectangle of that size at the origin, and fills it in the environment's foreground
 * colour. ModifiedShape wraps a shape and forwards its outline, and Path builds the oval inscribed
 * in a rectangle.
 */
package skip.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import skip.lib.CGRect

/// A view that fills its path, made for the space it is given, in the foreground colour.
interface Shape: View {
    fun path(in_: CGRect): Path

    /**
     * ModifiedShape does not override this, so it reports false whatever the wrapped shape
     * reports.
     */
    val canOutsetForStroke: Boolean
        get() = false

    val modified: ModifiedShape
        get() = ModifiedShape(this)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Without a foreground colour, the current content colour is used.
        val color = EnvironmentValues.shared.foregroundColor?.asColor(1.0, context) ?: LocalContentColor.current
        Canvas(context.modifier.fillMaxSize()) {
            drawPath(path(CGRect(0.0, 0.0, size.width.toDouble(), size.height.toDouble())).path, color)
        }
    }
}

interface ShapeCompanion

/// A shape together with the modifiers applied to it.
class ModifiedShape(internal val shape: Shape): Shape {
    override fun path(in_: CGRect): Path = shape.path(in_)

    /**
     * Returns itself, so calling modified again does not wrap the shape twice.
     */
    override val modified: ModifiedShape
        get() = this
}

class Path(ellipseIn: CGRect) {
    val path = androidx.compose.ui.graphics.Path()

    init {
        // The oval fills the rectangle: CGRect(10, 20, 30, 40) gives Rect(10, 20, 40, 60).
        path.addOval(Rect(ellipseIn.minX.toFloat(), ellipseIn.minY.toFloat(), (ellipseIn.minX + ellipseIn.width).toFloat(), (ellipseIn.minY + ellipseIn.height).toFloat()))
    }
}
