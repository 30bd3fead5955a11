/*
 * Drives the Sats Price screen with the Compose test rule against a local HTTP server started by
 * startCoinGeckoServer. Each test sets the coingecko.url system property to that server's address
 * before fetching. Prices are read back from the text field's editable text, which waitUntil polls
 * while letting the UI settle, and picker items are chosen by their text. The last test calls
 * convertBTC directly against a bare server whose replies are built by hand.
 */
package sats.price

import coingecko.startCoinGeckoServer
import com.sun.net.httpserver.HttpServer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import skip.foundation.Locale
import skip.lib.DecodingError

class ContentViewTest {
    @get:Rule
    val rule = createComposeRule()

    private fun pointAt(server: HttpServer) {
        // Starting on port 0 lets the operating system pick a port, which is read back here from
        // the server's address.
        System.setProperty("coingecko.url", "http://127.0.0.1:${server.address.port}")
    }

    /** The rule's own waitUntil never gives up on this version, so this one fails after ten seconds. */
    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms and lets the UI go idle between checks, so finished fetches and
        // recompositions show before the next check.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            rule.waitForIdle()
        }
    }

    private fun waitForField(text: String) {
        // Matches only an exact editable text, so "" finds the field once it is empty.
        val field = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(text))
        waitUntil { rule.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun refresh() {
        rule.onNodeWithText("Refresh").performClick()
    }

    private fun choose(shown: String, item: String) {
        rule.onNodeWithText(shown).performClick()
        // The currency menu lists every available currency, so the item is scrolled into view
        // before the click.
        rule.onNodeWithText(item).performScrollTo().performClick()
    }

    @Test
    fun screenShowsEveryControl() {
        rule.setContent { SatsPriceApp(ContentView(PriceSource.coingecko)) }
        listOf("Sats Price", "USD", "CoinGecko", "Refresh").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Last updated: ", substring = true).assertIsDisplayed()
        rule.onNode(hasSetTextAction()).assertIsDisplayed()
        // Info must be shown and yet disabled.
        rule.onNodeWithText("Info").assertIsDisplayed().assertIsNotEnabled()
    }

    @Test
    fun refreshShowsThePriceOfTheChosenCurrencyAndEmptiesTheFieldWithoutOne() {
        // The server knows only usd and eur, so the JPY step later gets a bitcoin object without a
        // price.
        val server = startCoinGeckoServer(0, mapOf("usd" to "65000.5", "eur" to "60123.25"))
        pointAt(server)
        val view = ContentView(PriceSource.coingecko)
        rule.setContent { SatsPriceApp(view) }
        refresh()
        waitForField("65000.5")
        // The picker's button shows the selected currency, so clicking "USD" opens the menu.
        choose("USD", "EUR")
        refresh()
        waitForField("60123.25")

        // No price for the currency: the field empties and the update time stays
        val updated = view.satsViewModel.lastUpdated
        // JPY has no price on the server, so the reply holds an empty bitcoin object.
        choose("EUR", "JPY")
        refresh()
        waitForField("")
        assertEquals(updated, view.satsViewModel.lastUpdated)

        // The fetch fails: the field empties and the update time stays too
        server.stop(0)
        // Typing "1" first means an empty field afterwards shows that the failed refresh cleared
        // it, not that it stayed empty from the JPY step.
        rule.onNode(hasSetTextAction()).performTextInput("1")
        waitForField("1")
        refresh()
        waitForField("")
        assertEquals(updated, view.satsViewModel.lastUpdated)
    }

    @Test
    fun aNumericPriceOrNoBitcoinObjectMakesConvertBTCThrow() {
        // A price sent as a number rather than a string, and a reply without the bitcoin object,
        // must both fail decoding.
        for (reply in listOf("""{"bitcoin":{"usd":65000.5}}""", """{"ethereum":{"usd":"65000.5"}}""")) {
            // A bare server is used here because startCoinGeckoServer always writes prices as
            // strings under bitcoin.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // A response length of 0 sends the body chunked, so its size need not be known in
            // advance.
            server.createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(reply.toByteArray()) }
            }
            server.start()
            pointAt(server)
            // finally stops the server even when the assertion fails, before the next reply gets a
            // server of its own.
            try {
                assertThrows(DecodingError::class.java) {
                    // runBlocking is needed because convertBTC suspends.
                    runBlocking { PriceFetcherDelegator(PriceSource.coingecko).convertBTC(Locale.Currency("USD")) }
                }
            } finally {
                server.stop(0)
            }
        }
    }
}
