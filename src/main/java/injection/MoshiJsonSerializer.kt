package injection

import com.ixtenix.felis.backup.BackupObject
import java.io.IOException
import pi.e0_2
import pi.t_2
import pi.u_2
import pi.x_2
import pk.v_2
import qi.b_2
import dagger.Lazy

/**
 * The instance is fetched through get() on every call, not at construction.
 */
class MoshiJsonSerializer(
    val moshi: Lazy<e0_2>
) : JsonSerializer {

    /**
     * Only t_2, u_2 and IOException are wrapped; any other exception passes through unchanged.
     */
    override fun <T> fromJson2(clazz: Class<T>, json: String): T {
        return try {
            val adapter = moshi.get().a(clazz)
            val parsed = adapter.a(json)
            parsed
        } catch (e: t_2) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: u_2) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: IOException) {
            throw JsonSerializer.SerializationException(e)
        }
    }

    /**
     * Writing errors are not wrapped and propagate as thrown.
     */
    override fun <T> toJson2(clazz: Class<T>, obj: T): String {
        val adapter = moshi.get().a(clazz)
        val json = adapter.c(obj)
        return json
    }

    override fun fromJsonType(type: b_2.b_3, json: String): Any? {
        return try {
            // The adapter is looked up by type on each call; nothing is cached here.
            val adapter = moshi.get().c(type, b_2.a, null)
            val parsed = adapter.a(json)
            parsed
        } catch (e: t_2) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: u_2) {
            throw JsonSerializer.SerializationException(e)
        } catch (e: IOException) {
            throw JsonSerializer.SerializationException(e)
        }
    }

    override fun toJsonType(type: b_2.b_3, obj: Any?): String {
        val adapter = moshi.get().c(type, b_2.a, null)
        val json = adapter.c(obj)
        return json
    }

    /**
     * Unlike fromJson2, read errors here propagate unwrapped.
     */
    override fun readBackup(source: v_2): Any? {
        return moshi.get().a(BackupObject::class.java)
            .fromJson(x_2(source))
    }
}
