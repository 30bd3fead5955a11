// Stand-in for the outside skip.foundation library: URL, Data, an HTTP GET through URLSession,
// JSONDecoder (parsing with org.json), Locale.Currency, Date and DateFormatter.
package skip.foundation

import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import skip.lib.DecodableCompanion
import skip.lib.Decoder

class URL(string: String) {
    val absoluteString: String = string
}

class Data(val bytes: ByteArray)

class URLSession {
    /** GETs the URL off the main thread; a failed connection or an HTTP error status throws. */
    suspend fun data(from: URL): Data = withContext(Dispatchers.IO) { Data(URI(from.absoluteString).toURL().readBytes()) }

    companion object {
        val shared = URLSession()
    }
}

class JSONDecoder {
    /** Builds the value through the type's DecodableCompanion. */
    fun <T: Any> decode(type: KClass<T>, from: Data): T {
        @Suppress("UNCHECKED_CAST")
        val companion = type.java.getDeclaredField("Companion").apply { isAccessible = true }.get(null) as DecodableCompanion<T>
        return companion.init(from = Decoder(JSONObject(String(from.bytes, Charsets.UTF_8))))
    }
}

class Locale {
    data class Currency(val identifier: String)
}

data class Date(internal val instant: Instant) {
    companion object {
        val now: Date get() = Date(Instant.now())
    }
}

class DateFormatter {
    lateinit var dateStyle: Style
    lateinit var timeStyle: Style

    fun string(from: Date): String = DateTimeFormatter.ofLocalizedDateTime(dateStyle.format, timeStyle.format).withZone(ZoneId.systemDefault()).format(from.instant)

    enum class Style(internal val format: FormatStyle) {
        short(FormatStyle.SHORT);
    }
}
