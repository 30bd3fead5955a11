/*
 * Wraps a view so lazy containers treat it as a section header: direct composition just renders
 * the content, item collection appends this wrapper, and lazy item composition passes the content
 * to the context's sectionHeader.
 */
package skip.ui

import androidx.compose.runtime.Composable
import skip.lib.sref

/// Wrapper for `LazyItem` views that should be displayed as section headers.
internal class LazySectionHeader: View, LazyItemFactory {
    internal val content: View

    internal constructor(content: View) {
        this.content = content.sref()
    }

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        content.Compose(context)
    }

    @Composable
    override fun appendLazyItemViews(to: LazyItemCollectingComposer, appendingContext: ComposeContext): ComposeResult {
        // Appends this wrapper itself, not its content, so the collected item is still this
        // LazyItemFactory.
        to.append(this)
        return ComposeResult.ok
    }

    override fun composeLazyItems(context: LazyItemFactoryContext, level: Int) {
        // The level argument is ignored here.
        context.sectionHeader(content)
    }
}
