/*
 * Implements JsonParser by asking the lazily provided Moshi for an adapter on every call; Dagger's
 * Lazy builds the Moshi instance on the first get and returns that same instance afterwards.
 */
package app.compliance.persistence

import com.squareup.moshi.Moshi
import dagger.Lazy

public class MoshiJsonParser(private val moshi: Lazy<Moshi>) : JsonParser {

    override fun <T> fromJson(clazz: Class<T>, json: String): T {
        return moshi.get().adapter<T>(clazz).fromJson(json) as T
    }

    override fun <T> toJson(clazz: Class<T>, o: T): String {
        return moshi.get().adapter(clazz).toJson(o)
    }

    /**
     * The result is nullable because the adapter returns null for a JSON null.
     */
    override fun parseType(type: java.lang.reflect.Type, json: String): Any? {
        return moshi.get().adapter<Any>(type).fromJson(json)
    }

    override fun serializeType(type: java.lang.reflect.Type, payload: Map<*, *>?): String {
        return moshi.get().adapter<Any>(type).toJson(payload)
    }
}
