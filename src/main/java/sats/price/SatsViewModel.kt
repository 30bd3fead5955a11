package sats.price

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import skip.foundation.Date
import skip.foundation.Locale

/** The screen's state, held in Compose state so that each change shows at once. */
internal class SatsViewModel {
    internal var selectedCurrency: Locale.Currency by mutableStateOf(Locale.Currency("USD"))
    /**
     * Every currency the JVM knows, in no set order until sorted by code, so the picker lists
     * "AED" before "USD".
     */
    internal val availableCurrencies: List<Locale.Currency> = java.util.Currency.getAvailableCurrencies().map { Locale.Currency(it.currencyCode) }.sortedBy { it.identifier }
    internal var btcToCurrencyString: String by mutableStateOf("")
    /**
     * Starts at creation time, so the label shows a time before any fetch has run.
     */
    internal var lastUpdated: Date by mutableStateOf(Date.now)
}
