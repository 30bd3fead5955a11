/*
 * Wraps any Shape and forwards path building, the stroke-outset flag, modifiers and composition to
 * it, so different shapes can share one concrete type.
 */
package skip.ui

import androidx.compose.runtime.Composable
import skip.lib.CGRect
import skip.lib.Sendable
import skip.lib.sref

class AnyShape : Shape, Sendable {
    private val shape: Shape

    constructor(shape: Shape) : super() {
        this.shape = shape.sref()
    }

    override fun path(in_: CGRect): Path {
        return shape.path(in_)
    }

    override val canOutsetForStroke: Boolean
        get() = shape.canOutsetForStroke

    override val modified: ModifiedShape
        get() = shape.modified

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Renders through the wrapped shape's own Compose entry rather than its content directly.
        shape.Compose(context)
    }

    companion object: ShapeCompanion {
    }
}
