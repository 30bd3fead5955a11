/*
 * Tests the skip.ui views under the Compose test rule. Values produced during composition are
 * copied out of setContent into local variables and checked after waitForIdle. Probe records the
 * context a view is composed with, which shows whether a modifier view composed it and with which
 * modifier. Other checks cover shape outlines, the background style's fallback, tag stripping,
 * opening a Link through the environment and collecting a section header.
 */
package skip.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asSkiaPath
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import skip.foundation.URL
import skip.lib.CGRect

class SkipUITest {
    @get:Rule
    val rule = createComposeRule()

    /** Records the context it is composed with. */
    private class Probe: View {
        var context: ComposeContext? = null

        @Composable
        override fun ComposeContent(context: ComposeContext) {
            // Set during composition, so it stays null when nothing composes the probe.
            this.context = context
        }
    }

    @Test
    fun circleIsTheCentredCircleAndAnyShapeForwardsToIt() {
        val circle = Circle()
        // In a 100 by 60 rectangle, the circle takes the smaller side, 60, as its diameter and is
        // centred at (50, 30), spanning x from 20 to 80.
        val rect = CGRect(0.0, 0.0, 100.0, 60.0)
        val path = circle.path(rect).path.asSkiaPath()
        assertTrue(path.contains(50f, 30f))
        // (20, 0) is the corner of the centred 60x60 square, outside its inscribed circle
        assertFalse(path.contains(21f, 1f))
        val anyShape = AnyShape(circle)
        // AnyShape reports true here, unlike ModifiedShape, which keeps the default of false.
        assertTrue(anyShape.canOutsetForStroke)
        // Equal bounds show that AnyShape returns the wrapped circle's outline.
        assertEquals(path.bounds, anyShape.path(rect).path.asSkiaPath().bounds)
    }

    @Test
    fun backgroundStyleUsesTheEnvironmentStyleElseTheBackgroundColor() {
        var fromEnvironment: androidx.compose.ui.graphics.Color? = null
        var fallback: androidx.compose.ui.graphics.Color? = null
        var background: androidx.compose.ui.graphics.Color? = null
        rule.setContent {
            MaterialTheme {
                background = MaterialTheme.colorScheme.background
                // Outside any provider the environment has no background style, so this must equal
                // the theme's background.
                fallback = BackgroundStyle.background.asColor(1.0, null)
                CompositionLocalProvider(EnvironmentValues.local provides EnvironmentValues(backgroundStyle = Color.gray)) {
                    // Gray at opacity 0.5 keeps its RGB and gets alpha 0x80.
                    fromEnvironment = BackgroundStyle.background.asColor(0.5, null)
                }
            }
        }
        // waitForIdle lets the composition run before the captured colours are read.
        rule.waitForIdle()
        assertEquals(background, fallback)
        assertEquals(androidx.compose.ui.graphics.Color(0x808E8E93), fromEnvironment)
    }

    @Test
    fun modifierViewsComposeAndStripInOrder() {
        val wrapped = Probe()
        val skipped = Probe()
        val marker = Modifier.padding(1.dp)
        var closureRan = false
        // With a contentView closure, the closure alone decides what is composed. This closure
        // never composes skipped, so skipped's context must stay null even though an action is set
        // as well.
        val both = ComposeModifierView(contentView = skipped) { _, _ -> closureRan = true }.apply {
            action = { it.value = it.value.copy(modifier = marker) }
        }
        // With targetView, the action rewrites the context and wrapped is composed with it, so
        // wrapped must receive the very marker modifier.
        val withAction = ComposeModifierView(targetView = wrapped) { it.value = it.value.copy(modifier = marker) }
        rule.setContent {
            both.Compose(ComposeContext())
            withAction.Compose(ComposeContext())
        }
        rule.waitForIdle()
        assertTrue(closureRan)
        assertEquals(null, skipped.context)
        assertSame(marker, wrapped.context?.modifier)

        val inner = Text("a").tag(1)
        // tag(2) wraps tag(1), and padding wraps both.
        val outer = inner.tag(2).padding()
        // Stripping until a tag passes the padding and stops at the outer tag, so 2 comes back,
        // not 1.
        assertEquals(2, outer.strippingModifiers({ it == ComposeModifierRole.tag }) { (it as TagModifierView).value })
        // A predicate that is always true stops at once and hands back the outermost view itself.
        assertSame(outer, outer.strippingModifiers({ true }) { it })
    }

    @Test
    fun tappingALinkOpensItsDestinationThroughTheEnvironment() {
        val destination = URL("https://example.com")
        var opened: URL? = null
        rule.setContent {
            // The environment's openURL is replaced with a recorder, so the click opens no
            // browser.
            CompositionLocalProvider(EnvironmentValues.local provides EnvironmentValues(openURL = OpenURLAction { opened = it })) {
                Link("Example", destination).Compose(ComposeContext())
            }
        }
        rule.onNodeWithText("Example").performClick()
        rule.waitForIdle()
        // The exact URL instance must reach the action.
        assertSame(destination, opened)
    }

    @Test
    fun lazySectionHeaderAppendsItselfAndHandsOnItsContent() {
        val content = Text("Header")
        val header = LazySectionHeader(content)
        val collector = LazyItemCollectingComposer()
        rule.setContent {
            // The collector opens the ComposeBuilder, so header is composed through the collector
            // rather than drawn.
            ComposeBuilder { context -> header.Compose(context) }.Compose(ComposeContext(collector = collector))
        }
        rule.waitForIdle()
        // The header must be collected as itself, exactly once.
        assertEquals(listOf<View>(header), collector.views)
        var handed: View? = null
        // The header must hand its own content to sectionHeader.
        header.composeLazyItems(LazyItemFactoryContext(sectionHeader = { handed = it }), level = 0)
        assertSame(content, handed)
    }
}
