/*
 * Runs one of several unrelated actions chosen by an integer code and returns the result as Any?.
 * Each code casts obj to the one type that case expects, so a code paired with the wrong object
 * fails with ClassCastException only when invoked.
 */
package appservices

import android.app.ActivityManager
import android.content.Context
import app.compliance.core.AppLogger
import app.device.EnvironmentInfoImpl
import app.device.MemoryInfoProvider
import app.selsanix.SelsaNixBindingImpl
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.data.internal.sharedpreferences.SpecificSharedPreference
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.userstate.UserStateImpl
import json.JsonTypes

internal class ConfigSupplier(internal val value: Int, internal val obj: Any) : () -> Any? {
    override fun invoke(): Any? {
        return when (value) {
            0 -> (obj as ExternalAnalyticsTracker).context.resources.getBoolean(R.bool.felis_app_has_parental_gate)
            1 -> MainActivity.stopActivitySuper(obj as MainActivity)
            2 -> {
                val userState = obj as UserStateImpl
                val activity = userState.activity
                // Shows a confirmation dialog with a DeferredActionSupplier (code 3) over the same
                // user state passed as its callback; the case itself yields Unit.
                val onConfirmed = DeferredActionSupplier(3, userState)
                UserStateImpl.showConfirmationDialog(
                    activity,
                    156,
                    R.string.fls_user_state_clean_data_final_title,
                    R.string.fls_user_state_clean_data_final_content,
                    onConfirmed,
                )
                Unit
            }
            3 -> {
                val provider = obj as MemoryInfoProvider
                // totalMem is in bytes; two integer divisions by 1024 give whole mebibytes,
                // truncating, e.g. 4,294,967,296 bytes becomes 4096.
                val manager = provider.contextProvider.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val info = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(info)
                (info.totalMem / 1024 / 1024).toInt()
            }
            4 -> (obj as EnvironmentInfoImpl).localeProvider.current().toLanguageTag()
            5 -> {
                // Loading the class by name lets the app run when that library is absent; a
                // failure is logged only if AppLogger is enabled, and the case returns the Class
                // or null.
                val info = runCatching { Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient\$Info") }
                info.exceptionOrNull()?.let {
                    val message = "Can't load Huawei advertising id implementation: ${it.message}"
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log(message)
                    }
                }
                info.getOrNull()
            }
            6 -> {
                val provider = obj as SharedPreferencesDataProvider
                // A missing key gives null json, and a null parse result also falls back to a new
                // empty LinkedHashMap, so this case never returns null.
                val json = provider.getPreferences().getString("O7Compliance_SpecificSharedPrefsMap", null)
                val map = json?.let {
                    val type = JsonTypes.newParameterizedType(Map::class.java, String::class.java, SpecificSharedPreference::class.java)
                    provider.jsonParser.fromJson(type, it) as Map<String, SpecificSharedPreference>?
                }
                map ?: LinkedHashMap<String, SpecificSharedPreference>()
            }
            else -> (obj as SelsaNixBindingImpl).engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "true")
        }
    }

}
