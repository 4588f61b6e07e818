package injection

import pk.v_2
import qi.b_2

/**
 * The shown implementation wraps parse failures in SerializationException, keeping the original as
 * its cause.
 */
interface JsonSerializer {
    fun <T> fromJson2(clazz: Class<T>, json: String): T

    fun <T> toJson2(clazz: Class<T>, obj: T): String

    fun fromJsonType(type: b_2.b_3, json: String): Any?

    fun toJsonType(type: b_2.b_3, obj: Any?): String

    fun readBackup(source: v_2): Any?

    class SerializationException(cause: Throwable) : Exception(cause)
}
