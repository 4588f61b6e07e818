/*
 * Implements the serializer contract with Moshi, fetched through the dagger Lazy on each call, so
 * it is created on first use and then reused. Adapters are looked up per call, by class or by
 * reflective type without qualifier annotations. The parsing methods turn Moshi data, encoding and
 * I/O failures into SerializationException. The writing methods and backup reading let errors
 * propagate.
 */
package injection

import com.ixtenix.felis.backup.BackupObject
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import dagger.Lazy
import java.io.IOException
import java.lang.reflect.Type
import okio.BufferedSource

class MoshiJsonSerializer(
    val moshi: Lazy<Moshi>
) : JsonSerializer {

    /**
     * Only JsonDataException, JsonEncodingException and IOException are wrapped; any other
     * exception passes through unchanged.
     */
    override fun <T> fromJson(clazz: Class<T>, json: String): T? {
        return try {
            // The lookup sits inside the try, but its failures, such as an unsupported class, are
            // not among the wrapped types.
            val adapter = moshi.get().adapter(clazz)
            val parsed = adapter.fromJson(json)
            parsed
        } catch (e: JsonDataException) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: JsonEncodingException) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: IOException) {
            throw JsonSerializer.SerializationException(e)
        }
    }

    override fun <T> toJson(clazz: Class<T>, obj: T): String {
        val adapter = moshi.get().adapter(clazz)
        val json = adapter.toJson(obj)
        return json
    }

    override fun fromJsonType(type: Type, json: String): Any? {
        return try {
            // NO_ANNOTATIONS with a null field name requests the plain, unqualified adapter for
            // the type.
            val adapter = moshi.get().adapter<Any?>(type, Util.NO_ANNOTATIONS, null)
            val parsed = adapter.fromJson(json)
            parsed
        } catch (e: JsonDataException) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: JsonEncodingException) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: IOException) {
            throw JsonSerializer.SerializationException(e)
        }
    }

    override fun toJsonType(type: Type, obj: Any?): String {
        val adapter = moshi.get().adapter<Any?>(type, Util.NO_ANNOTATIONS, null)
        val json = adapter.toJson(obj)
        return json
    }

    /**
     * Unlike fromJson, read errors here propagate unwrapped.
     */
    override fun readBackup(source: BufferedSource): Any? {
        // Parses straight from the stream through a JsonReader, without first reading the body
        // into a String.
        return moshi.get().adapter(BackupObject::class.java)
            .fromJson(JsonReader.of(source))
    }
}
