// Stand-in for the outside skip.lib Codable runtime: keyed and unkeyed JSON decoding (strict: a
// missing key or a value of another type throws), encoding of a dictionary, and Dictionary.
package skip.lib

import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads JSON objects by key and JSON arrays by position, and writes a map as a JSON object under a
 * key, all through org.json. Every decode call goes through one shared check, which throws
 * DecodingError when the value is missing or of another type. Dictionary hands out a copy of its
 * entries from sref.
 */
interface Codable {
    fun encode(to: Encoder)
}

interface RawRepresentable<T> {
    val rawValue: T
}

interface CodingKey {
    val rawValue: String
    val stringValue: String get() = rawValue
    val intValue: Int? get() = null
}

class DictionaryCodingKey(override val rawValue: String): CodingKey {
    override val intValue: Int? get() = rawValue.toIntOrNull()
}

interface DecodableCompanion<T> {
    fun init(from: Decoder): T
}

class DecodingError(message: String): Exception(message)

private fun <T: Any> decodeValue(value: Any?, type: KClass<T>, path: String): T {
    if (type.javaObjectType.isInstance(value)) return type.javaObjectType.cast(value)
    throw DecodingError(if (value == null) "no value at $path" else "value at $path is not ${type.simpleName}")
}

class Decoder(private val json: JSONObject) {
    fun <K: CodingKey> container(keyedBy: KClass<K>): KeyedDecodingContainer<K> = KeyedDecodingContainer(json, keyedBy)
}

class KeyedDecodingContainer<K: CodingKey>(private val json: JSONObject, private val keyedBy: KClass<K>) {
    @Suppress("UNCHECKED_CAST")
    val allKeys: List<K>
        get() = json.keySet().mapNotNull { name ->
            if (keyedBy == DictionaryCodingKey::class) DictionaryCodingKey(name) as K else keyedBy.java.enumConstants?.firstOrNull { it.stringValue == name }
        }

    fun <T: Any> decode(type: KClass<T>, forKey: K): T = decodeValue(json.opt(forKey.stringValue), type, forKey.stringValue)

    fun <NK: CodingKey> nestedContainer(keyedBy: KClass<NK>, forKey: K): KeyedDecodingContainer<NK> = KeyedDecodingContainer(decode(JSONObject::class, forKey), keyedBy)

    fun nestedUnkeyedContainer(forKey: K): UnkeyedDecodingContainer = UnkeyedDecodingContainer(decode(JSONArray::class, forKey))
}

class UnkeyedDecodingContainer(private val array: JSONArray) {
    private var currentIndex = 0
    val isAtEnd: Boolean get() = currentIndex >= array.length()

    fun <T: Any> decode(type: KClass<T>): T = decodeValue(array.opt(currentIndex), type, "[$currentIndex]").also { currentIndex += 1 }
}

class Encoder(internal val json: JSONObject = JSONObject()) {
    fun <K: CodingKey> container(keyedBy: KClass<K>): KeyedEncodingContainer<K> = KeyedEncodingContainer(json)
}

class KeyedEncodingContainer<K: CodingKey>(private val json: JSONObject) {
    fun encodeAsDictionary(value: Map<*, *>, forKey: K) {
        json.put(forKey.stringValue, JSONObject(value.mapKeys { it.key.toString() }))
    }
}

/** Swift's Dictionary: a value type, so `sref()` gives an independent copy. */
class Dictionary<K, V> private constructor(private val storage: LinkedHashMap<K, V>): MutableMap<K, V> by storage, MutableStruct {
    constructor(): this(LinkedHashMap())

    override fun scopy(): MutableStruct = Dictionary(LinkedHashMap(storage))
}
