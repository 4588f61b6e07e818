/*
 * Keeps remote-config state in app preferences, reading and writing each property on every access
 * with no cache. Pending refresh reasons are stored as a JSON list of their string values. Updates
 * read, apply the operation and save back while holding this object's lock.
 */
package app.config2

import android.content.Context
import androidx.core.content.edit
import app.concurrent.CompatPreferences
import app.config3.PendingRefreshReason
import com.squareup.moshi.Types
import injection.JsonSerializer

internal class SharedPrefsRemoteConfigStorage(
    context: Context,
    private val jsonParser: JsonSerializer,
) : RemoteConfigStorage {

    /**
     * Lazy, so the preferences are not fetched until a member first touches them.
     */
    private val prefs by lazy { CompatPreferences.getAppPreferences(context) }

    /**
     * Missing keys read as 0 for the longs and false for the crash flag.
     */
    override var versionCode: Long
        get() = prefs.getLong(KEY_VERSION_CODE, 0)
        set(value) = prefs.edit { putLong(KEY_VERSION_CODE, value) }

    override var appCrashed: Boolean
        get() = prefs.getBoolean(KEY_APP_CRASHED, false)
        set(value) = prefs.edit { putBoolean(KEY_APP_CRASHED, value) }

    override var lastUpdate: Long
        get() = prefs.getLong(KEY_LAST_UPDATE, 0)
        set(value) = prefs.edit { putLong(KEY_LAST_UPDATE, value) }

    /**
     * Editor.clear removes every value in the preferences returned by the helper, not only the
     * four keys below.
     */
    override fun clear() {
        prefs.edit { clear() }
    }

    override fun getPendingRefreshReasons(): List<PendingRefreshReason> {
        // The lock is reentrant, so this also works when called from updatePendingRefreshReasons,
        // which already holds it.
        synchronized(this) {
            val json = prefs.getString(KEY_PENDING_REFRESH_REASONS, null)
                ?: return emptyList()
            val reasons = jsonParser.fromJsonType(
                Types.newParameterizedType(List::class.java, String::class.java),
                json
            ) as List<String>?
                ?: return emptyList()
            // Each stored string maps to the entry with the same value. A string that matches no
            // entry makes first throw.
            return reasons.map { reason ->
                PendingRefreshReason.entries.first { it.value == reason }
            }
        }
    }

    override fun updatePendingRefreshReasons(operation: (MutableList<PendingRefreshReason>) -> Unit) {
        synchronized(this) {
            // The read, operation and save run under one lock, so two updates through this
            // instance cannot overwrite each other. For example, setForceRefresh(true) on a stored
            // list with one other reason saves both values.
            val reasons = getPendingRefreshReasons().toMutableList()
            operation(reasons)
            savePendingRefreshReasons(reasons)
        }
    }

    private fun savePendingRefreshReasons(value: List<PendingRefreshReason>) {
        synchronized(this) {
            // Only each reason's value string is saved, which is what getPendingRefreshReasons
            // matches entries against when reading back.
            val reasonsValues = ArrayList<String>(value.size)
            for (reason in value) {
                reasonsValues.add(reason.value)
            }
            val json = jsonParser.toJsonType(
                Types.newParameterizedType(List::class.java, String::class.java),
                reasonsValues
            )
            prefs.edit {
                putString(
                    KEY_PENDING_REFRESH_REASONS,
                    json
                )
            }
        }
    }

    /**
     * Keys in the shared app preferences. Changing one makes previously saved values read as
     * defaults.
     */
    companion object {
        private const val KEY_VERSION_CODE = "versionCode"
        private const val KEY_APP_CRASHED = "appCrashed"
        private const val KEY_LAST_UPDATE = "lastUpdate"
        private const val KEY_PENDING_REFRESH_REASONS = "pendingRefreshReasons"
    }
}
