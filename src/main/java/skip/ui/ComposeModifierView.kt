/*
 * Wraps another view so extra Compose behaviour runs around it, choosing at compose time between a
 * content lambda that takes over composing the wrapped view and an action lambda that may swap the
 * context first. Each secondary constructor sets one of the two lambdas; with neither set, the
 * wrapped view composes unchanged. Modifier stripping walks nested wrappers by role.
 */
package skip.ui

import skip.lib.InOut
import skip.lib.sref

/// A generic modifier view that wraps an arbitrary view and supplies Compose details.
open class ComposeModifierView(internal val view: View, internal val role: ComposeModifierRole = ComposeModifierRole.unspecified): View {
    constructor(targetView: View, role: ComposeModifierRole = ComposeModifierRole.unspecified, action: @androidx.compose.runtime.Composable (InOut<ComposeContext>) -> Unit): this(targetView, role) {
        this.action = action
    }

    constructor(contentView: View, role: ComposeModifierRole = ComposeModifierRole.unspecified, composeContent: @androidx.compose.runtime.Composable (View, ComposeContext) -> Unit): this(contentView, role) {
        this.composeContent = composeContent
    }

    @androidx.compose.runtime.Composable
    override fun ComposeContent(context: ComposeContext) {
        // Copying the open properties into locals lets the null checks smart-cast; composeContent
        // takes precedence whenever both are set.
        val composeContent = composeContent
        if (composeContent != null) {
            composeContent(view, context)
        } else {
            val action = action
            if (action != null) {
                // The action may replace the context before the wrapped view is composed with it
                var composeCtx = context.sref()
                action(InOut({ composeCtx }, { composeCtx = it }))
                view.Compose(composeCtx)
            } else {
                view.Compose(context)
            }
        }
    }

    override fun <R> strippingModifiers(until: (skip.ui.ComposeModifierRole) -> Boolean, perform: (skip.ui.View) -> R): R {
        // Returns at the first wrapper whose role satisfies until, passing that wrapper itself;
        // otherwise this layer is skipped and the search recurses into the wrapped view.
        return if (until(role)) perform(this) else view.strippingModifiers(until, perform)
    }

    internal open var action: (@androidx.compose.runtime.Composable (InOut<ComposeContext>) -> Unit)? = null
    internal open var composeContent: (@androidx.compose.runtime.Composable (View, ComposeContext) -> Unit)? = null
}
