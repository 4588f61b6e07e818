/*
 * Copies each listed key that the source holds into the destination, using the getter that matches
 * the key's recorded class name, and queues the key's removal from the source; both editors are
 * applied at the end.
 */
package preferences

import android.content.SharedPreferences
import com.a11.compliance.core.data.internal.sharedpreferences.SpecificSharedPreference

/**
 * Moves the listed keys from one preferences file to another, keeping each value's recorded type.
 */
class SharedPreferenceMigrator {

    fun migrate(keys: List<SpecificSharedPreference>, from: SharedPreferences, to: SharedPreferences) {
        val toEditor = to.edit()
        val fromEditor = from.edit()
        // Keys missing from the source are skipped, so the fallback defaults passed to the getters
        // below are never what gets copied.
        keys.filter { from.contains(it.key) }.forEach {
            when (it.valueClass) {
                Int::class.javaObjectType.name -> toEditor.putInt(it.key, from.getInt(it.key, -1))
                String::class.java.name -> toEditor.putString(it.key, from.getString(it.key, null))
                Float::class.javaObjectType.name -> toEditor.putFloat(it.key, from.getFloat(it.key, -1f))
                Boolean::class.javaObjectType.name -> toEditor.putBoolean(it.key, from.getBoolean(it.key, false))
                Long::class.javaObjectType.name -> toEditor.putLong(it.key, from.getLong(it.key, -1L))
                else -> return@forEach
            }
            // A key whose class is not one of the five above returns from the lambda before this
            // line, so it stays in the source.
            fromEditor.remove(it.key)
        }
        toEditor.apply()
        fromEditor.apply()
    }
}
