/*
 * Builds the app's window: main creates one ContentView for the coingecko price source and hands
 * it to SatsPriceApp. SatsPriceApp composes that view inside a Material theme on a full-size
 * Surface, and the tests call it the same way with a ContentView of their own.
 */
package sats.price

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import skip.ui.ComposeContext

/** The screen in a Material theme, as the app's window shows it. */
@Composable
internal fun SatsPriceApp(contentView: ContentView) {
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            contentView.Compose(ComposeContext())
        }
    }
}

fun main() = application {
    // remember keeps the same ContentView, and with it the screen's state, across recompositions
    // of the application.
    val contentView = remember { ContentView(PriceSource.coingecko) }
    Window(onCloseRequest = ::exitApplication, title = "Sats Price", state = rememberWindowState(size = DpSize(400.dp, 720.dp))) {
        SatsPriceApp(contentView)
    }
}
