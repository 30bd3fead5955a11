package sats.price

import java.math.BigDecimal
import skip.foundation.Locale

/** The services that the price of 1 BTC can be fetched from. */
internal enum class PriceSource {
    /**
     * Both when expressions over this enum are exhaustive, so a new case fails to compile until it
     * has a display name and a fetcher.
     */
    coingecko;

    internal val displayName: String
        get() = when (this) {
            PriceSource.coingecko -> "CoinGecko"
        }

    companion object {
        internal val allCases: List<PriceSource>
            get() = entries
    }
}

/** Hands a price request to the fetcher of its price source. */
internal class PriceFetcherDelegator(internal val priceSource: PriceSource) {
    /**
     * The price of 1 BTC in the currency, or null when the reply has none; throws when the fetch
     * or the decoding fails.
     */
    internal suspend fun convertBTC(currency: Locale.Currency): BigDecimal? {
        return when (priceSource) {
            // A new fetcher is made for each call, so no state carries over between requests.
            PriceSource.coingecko -> CoinGeckoPriceFetcher().convertBTC(currency)
        }
    }
}
