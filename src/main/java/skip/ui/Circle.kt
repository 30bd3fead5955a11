/*
 * Builds a circle path by fitting the largest square centered in the given rectangle and tracing
 * an ellipse in it.
 */
package skip.ui

import skip.lib.CGRect
import skip.lib.min

/// A circle centered on the available space.
class Circle: Shape {

    override fun path(in_: CGRect): Path {
        val w = min(in_.width, in_.height)
        // For a 100 by 60 rectangle at the origin, w is 60, x is 20 and y is 0.
        val x = in_.minX + (in_.width - w) / 2.0
        val y = in_.minY + (in_.height - w) / 2.0
        val sq = CGRect(x, y, w, w)
        return Path(ellipseIn = sq)
    }

    override val canOutsetForStroke: Boolean
        get() = true

    companion object: ShapeCompanion {
        val circle: Circle
            get() = Circle()
    }
}
