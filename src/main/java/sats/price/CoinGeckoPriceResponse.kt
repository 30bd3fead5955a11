/*
 * Fetches the price of one bitcoin in a given currency and returns it as a BigDecimal. It first
 * decodes a JSON reply of the form {"bitcoin": {code: price}} into a private response type. The
 * fetcher builds a query from a base address read from a system property and downloads it with the
 * shared URL session. It then decodes the bytes through the response class's Decoder constructor
 * and looks up the lowercased currency code in the decoded map. The response class can also encode
 * itself back under the same "bitcoin" key.
 */
package sats.price

import java.math.BigDecimal
import skip.foundation.JSONDecoder
import skip.foundation.Locale
import skip.foundation.URL
import skip.foundation.URLSession
import skip.lib.Codable
import skip.lib.CodingKey
import skip.lib.DecodableCompanion
import skip.lib.Decoder
import skip.lib.Dictionary
import skip.lib.DictionaryCodingKey
import skip.lib.Encoder
import skip.lib.KeyedDecodingContainer
import skip.lib.RawRepresentable
import skip.lib.UnkeyedDecodingContainer
import skip.lib.sref

/**
 * Holds one decoded reply, whose single field maps each currency code in the reply to the price
 * text given for it.
 */
private class CoinGeckoPriceResponse: Codable {
    /**
     * Keys are currency codes exactly as the reply spells them, for example "usd". Values stay
     * strings until the fetcher parses them.
     */
    internal val bitcoin: Dictionary<String, String>

    constructor(bitcoin: Dictionary<String, String>) {
        this.bitcoin = bitcoin.sref()
    }

    /**
     * With only this key declared, any other top-level field in the reply is ignored while
     * decoding.
     */
    private enum class CodingKeys(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): CodingKey, RawRepresentable<String> {
        bitcoin("bitcoin");
    }

    constructor(from: Decoder) {
        val container = from.container(keyedBy = CodingKeys::class)
        this.bitcoin = if (String::class == String::class) {
            // Reads the value under "bitcoin" as a nested object whose key names are not known in
            // advance, so each currency present becomes one entry.
            val container = container.nestedContainer(keyedBy = DictionaryCodingKey::class, forKey = CodingKeys.bitcoin)
            var dictionary = Dictionary<String, String>()
            // Picks a decode closure by matching the value type, String here, so each entry is
            // read as a string.
            val decode_key: (KeyedDecodingContainer<DictionaryCodingKey>, DictionaryCodingKey) -> Any? = when (String::class) {
                Boolean::class ->  { dc, ck -> dc.decode(Boolean::class, ck) }
                String::class ->  { dc, ck -> dc.decode(String::class, ck) }
                Byte::class ->  { dc, ck -> dc.decode(Byte::class, ck) }
                Short::class ->  { dc, ck -> dc.decode(Short::class, ck) }
                Int::class ->  { dc, ck -> dc.decode(Int::class, ck) }
                Long::class ->  { dc, ck -> dc.decode(Long::class, ck) }
                Float::class ->  { dc, ck -> dc.decode(Float::class, ck) }
                Double::class ->  { dc, ck -> dc.decode(Double::class, ck) }
                UInt::class ->  { dc, ck -> dc.decode(UInt::class, ck) }
                UByte::class ->  { dc, ck -> dc.decode(UByte::class, ck) }
                UShort::class ->  { dc, ck -> dc.decode(UShort::class, ck) }
                ULong::class ->  { dc, ck -> dc.decode(ULong::class, ck) }
                else ->  { dc, ck -> dc.decode(String::class, ck) }
            }
            // Copies every key found under "bitcoin" into the map. An empty object gives an empty
            // map, and a currency the reply left out is simply absent rather than an error.
            for (ck in container.allKeys) {
                dictionary[ck.stringValue] = decode_key(container, ck) as String
            }
            dictionary
        } else if (String::class == Int::class) {
            val container = container.nestedContainer(keyedBy = DictionaryCodingKey::class, forKey = CodingKeys.bitcoin)
            var dictionary = Dictionary<String, String>()
            val decode_key: (KeyedDecodingContainer<DictionaryCodingKey>, DictionaryCodingKey) -> Any? = when (String::class) {
                Boolean::class ->  { dc, ck -> dc.decode(Boolean::class, ck) }
                String::class ->  { dc, ck -> dc.decode(String::class, ck) }
                Byte::class ->  { dc, ck -> dc.decode(Byte::class, ck) }
                Short::class ->  { dc, ck -> dc.decode(Short::class, ck) }
                Int::class ->  { dc, ck -> dc.decode(Int::class, ck) }
                Long::class ->  { dc, ck -> dc.decode(Long::class, ck) }
                Float::class ->  { dc, ck -> dc.decode(Float::class, ck) }
                Double::class ->  { dc, ck -> dc.decode(Double::class, ck) }
                UInt::class ->  { dc, ck -> dc.decode(UInt::class, ck) }
                UByte::class ->  { dc, ck -> dc.decode(UByte::class, ck) }
                UShort::class ->  { dc, ck -> dc.decode(UShort::class, ck) }
                ULong::class ->  { dc, ck -> dc.decode(ULong::class, ck) }
                else ->  { dc, ck -> dc.decode(String::class, ck) }
            }
            for (ck in container.allKeys) {
                dictionary[(ck.intValue ?: 0) as String] = decode_key(container, ck) as String
            }
            dictionary
        } else {
            val container = container.nestedUnkeyedContainer(forKey = CodingKeys.bitcoin)
            var dictionary = Dictionary<String, String>()
            val decode_key: (UnkeyedDecodingContainer) -> Any? = when (String::class) {
                Boolean::class ->  { dc -> dc.decode(Boolean::class) }
                String::class ->  { dc -> dc.decode(String::class) }
                Byte::class ->  { dc -> dc.decode(Byte::class) }
                Short::class ->  { dc -> dc.decode(Short::class) }
                Int::class ->  { dc -> dc.decode(Int::class) }
                Long::class ->  { dc -> dc.decode(Long::class) }
                Float::class ->  { dc -> dc.decode(Float::class) }
                Double::class ->  { dc -> dc.decode(Double::class) }
                UInt::class ->  { dc -> dc.decode(UInt::class) }
                UByte::class ->  { dc -> dc.decode(UByte::class) }
                UShort::class ->  { dc -> dc.decode(UShort::class) }
                ULong::class ->  { dc -> dc.decode(ULong::class) }
                else ->  { dc -> dc.decode(String::class) }
            }
            val decode_value: (UnkeyedDecodingContainer) -> Any? = when (String::class) {
                Boolean::class ->  { dc -> dc.decode(Boolean::class) }
                String::class ->  { dc -> dc.decode(String::class) }
                Byte::class ->  { dc -> dc.decode(Byte::class) }
                Short::class ->  { dc -> dc.decode(Short::class) }
                Int::class ->  { dc -> dc.decode(Int::class) }
                Long::class ->  { dc -> dc.decode(Long::class) }
                Float::class ->  { dc -> dc.decode(Float::class) }
                Double::class ->  { dc -> dc.decode(Double::class) }
                UInt::class ->  { dc -> dc.decode(UInt::class) }
                UByte::class ->  { dc -> dc.decode(UByte::class) }
                UShort::class ->  { dc -> dc.decode(UShort::class) }
                ULong::class ->  { dc -> dc.decode(ULong::class) }
                else ->  { dc -> dc.decode(String::class) }
            }
            while (!container.isAtEnd) {
                dictionary[decode_key(container) as String] = decode_value(container) as String
            }
            dictionary
        }
    }
    /**
     * Writes the map back as a nested object under "bitcoin", the same shape the Decoder
     * constructor reads.
     */
    override fun encode(to: Encoder) {
        val container = to.container(keyedBy = CodingKeys::class)
        container.encodeAsDictionary(bitcoin, CodingKeys.bitcoin)
    }

    companion object: DecodableCompanion<CoinGeckoPriceResponse> {
        /**
         * Lets the generic decode call in the fetcher build this class from its type by going
         * through the Decoder constructor.
         */
        override fun init(from: Decoder): CoinGeckoPriceResponse = CoinGeckoPriceResponse(from = from)

        /**
         * Maps a raw key name to its coding key. Only "bitcoin" is recognised, and any other name
         * gives null.
         */
        private fun CodingKeys(rawValue: String): CodingKeys? {
            return when (rawValue) {
                "bitcoin" -> CodingKeys.bitcoin
                else -> null
            }
        }
    }
}

/**
 * Fetches the price of 1 BTC from CoinGecko's simple-price API, at the address that the
 * "coingecko.url" system property gives when it is set.
 */
internal class CoinGeckoPriceFetcher {
    /**
     * Returns null when the reply holds no entry for the currency. Errors from the download or
     * from decoding are not caught here, so they reach the caller.
     */
    internal suspend fun convertBTC(currency: Locale.Currency): BigDecimal? {
        // The same lowercased code is sent in the query and used for the lookup. For example, a
        // currency whose identifier is "EUR" is both requested and looked up as "eur".
        val code = currency.identifier.lowercase()
        // The code is appended to the query string as is, so the request asks for the bitcoin
        // price in that single currency.
        val data = URLSession.shared.data(from = URL(string = baseURL + "/api/v3/simple/price?ids=bitcoin&vs_currencies=" + code))
        // Decodes the whole reply before any lookup, so a body that lacks the "bitcoin" object
        // fails here instead of returning null.
        val response = JSONDecoder().decode(CoinGeckoPriceResponse::class, from = data)
        // A price text such as "65000.5" becomes BigDecimal 65000.5 exactly, with no
        // floating-point step. Text that is not a number makes the constructor throw
        // NumberFormatException.
        return response.bitcoin[code]?.let { BigDecimal(it) }
    }

    companion object {
        /**
         * Read through a getter on every access, so a value set for the property at run time
         * applies to the next request. When the property is unset, the built-in default address is
         * used.
         */
        internal val baseURL: String
            get() = System.getProperty("coingecko.url", "https://api.coingecko.com")
    }
}
