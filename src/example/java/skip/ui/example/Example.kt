/*
 * Opens a desktop window with a Material theme and stacks four samples of the skip.ui views in a
 * padded column. Each view is composed with a fresh ComposeContext, so no Compose modifier is
 * carried into it. The fixed-size Box around each sample sets the space that sample lays out in,
 * and the borders on the second and third samples make that space visible.
 */
package skip.ui.example

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import skip.foundation.URL
import skip.ui.AnyShape
import skip.ui.BackgroundStyle
import skip.ui.Circle
import skip.ui.ComposeContext
import skip.ui.ComposeView
import skip.ui.Link

/** Shows the library's own parts: a Circle, an AnyShape around one, a ComposeView painting with BackgroundStyle, and a Link. */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "skip.ui example") {
        MaterialTheme {
            Surface {
                // The padding around the column and the gap between samples are both 16 dp.
                Column(Modifier.padding(16.dp), Arrangement.spacedBy(16.dp)) {
                    Box(Modifier.size(120.dp)) { Circle().Compose(ComposeContext()) }
                    // The 200 by 80 box is not square, so the border shows where the shape sits
                    // within a wide frame.
                    Box(Modifier.size(200.dp, 80.dp).border(1.dp, MaterialTheme.colorScheme.outline)) { AnyShape(Circle()).Compose(ComposeContext()) }
                    // The lambda gets the context it is composed with and passes it on to asBrush;
                    // opacity 1.0 keeps the style's own alpha.
                    ComposeView { context ->
                        Box(Modifier.size(200.dp, 40.dp).border(1.dp, MaterialTheme.colorScheme.outline).background(BackgroundStyle.background.asBrush(1.0, context)))
                    }.Compose(ComposeContext())
                    Link("Open example.com", URL("https://example.com")).Compose(ComposeContext())
                }
            }
        }
    }
}
