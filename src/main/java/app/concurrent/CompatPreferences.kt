package app.concurrent

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean

object CompatPreferences {

    fun getAppPreferences(context: Context): SharedPreferences {
        // This name matches the file Android uses as a package's default shared preferences.
        val name = "${context.packageName}_preferences"
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * The older preferences that migrations read their values from: the app's default preferences.
     */
    fun getSharedPreferences(context: Context): SharedPreferences = getAppPreferences(context)

    private val adJsonCleared = AtomicBoolean(false)

    fun getLegacyPrefs(context: Context): SharedPreferences {
        val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // Drop the stale ad JSON once per process
        if (adJsonCleared.compareAndSet(false, true)) {
            if (prefs.contains("adJsonString")) {
                prefs.edit().remove("adJsonString").apply()
            }
        }
        return prefs
    }
}
