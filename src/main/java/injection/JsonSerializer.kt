/*
 * Contract for converting objects to and from JSON, by class or by reflective type, plus reading a
 * backup payload from a buffered stream.
 */
package injection

import java.lang.reflect.Type
import okio.BufferedSource

interface JsonSerializer {
    fun <T> fromJson(clazz: Class<T>, json: String): T?

    fun <T> toJson(clazz: Class<T>, obj: T): String

    fun fromJsonType(type: Type, json: String): Any?

    fun toJsonType(type: Type, obj: Any?): String

    fun readBackup(source: BufferedSource): Any?

    class SerializationException(cause: Throwable) : Exception(cause)
}

/** [JsonSerializer.fromJsonType] typed as the caller expects. */
@Suppress("UNCHECKED_CAST")
fun <T> JsonSerializer.fromJsonType(type: java.lang.reflect.Type, json: String): T? = fromJsonType(type, json) as T?
