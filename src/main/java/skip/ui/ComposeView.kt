package skip.ui

import androidx.compose.runtime.Composable

/**
 * `ComposeView` is a simple view that renders Compose content.
 */
public class ComposeView(private val content: @Composable (ComposeContext) -> Unit) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        // Passes the caller's context through unchanged, so the lambda composes in this view's
        // place.
        content(context)
    }

    companion object {
    }
}
