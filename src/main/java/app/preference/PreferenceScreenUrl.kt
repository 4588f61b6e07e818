/*
 * Builds the URL of the local web page that renders a compliance screen. getUrl suspends for the
 * uid from the settings repository, gathers device, app and settings values into query parameters,
 * and chooses the page location by a shared-preferences flag. subPage goes into the fragment.
 * extraParams come first in the query, then the fixed app parameters, then the initiator's name,
 * which is added only when one is given.
 */
package app.preference

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import app.compliance.callbacks.SettingsValue
import app.compliance.core.getPackageInfoCompat
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider

internal class PreferenceScreenUrl(
    private val subPage: String,
    private val extraParams: Map<String, String>? = emptyMap(),
    private val initiator: Initiator? = null,
    private val complianceSettingsRepository: SettingsValue,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val context: Context
) {


    suspend fun getUrl(): String {
        // Suspends until the settings repository yields the uid, so nothing is built before it
        // arrives.
        val uid = complianceSettingsRepository.awaitValue()
        val packageName = context.packageName
        val pInfo = context.packageManager.getPackageInfoCompat(context.packageName)
        // May be null when package info is unavailable; it becomes an empty string below.
        val versionName = pInfo?.versionName

        val settings = complianceSettingsRepository.settings

        // Any orientation other than landscape, including undefined, is reported as portrait.
        val orientation = context.resources.configuration.orientation.let {
            if (it == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        }

        //region build map
        val appParams = mutableMapOf(
            "os" to "Android",
            "oV" to Build.VERSION.RELEASE,
            "aID" to packageName,
            "appVersion" to (versionName ?: ""),
            "aL" to settings.appLanguage,
            "sN" to (settings.ownerId ?: ""),
            "cmV" to "4.0.0",
            "o" to orientation, // portrait or landscape
            "uid" to uid,
            "debug" to settings.debugMode.toString()
        )
        // Added only when an initiator is given, under its enum name.
        initiator?.let { appParams["iS"] = it.name }
        //endregion

        // The remote web bundle is served from storage, the bundled one from assets
        val baseUrl = if (sharedPreferencesDataProvider.getBoolean("O7Compliance_IsRemoteWebBundleAvailable", false)) {
            "https://appassets.androidplatform.net/storage/o7compliance/index.html"
        } else {
            "https://appassets.androidplatform.net/assets/o7compliance/index.html"
        }
        // The flag read above defaults to false, so the assets page is used unless it is set.
        // appendQueryParameter encodes each pair and does not drop duplicates, so a key in both
        // maps appears twice, extraParams first.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .apply {
                // region appSpecificParams
                extraParams?.forEach {
                    appendQueryParameter(it.key, it.value)
                }
                appParams.forEach {
                    appendQueryParameter(it.key, it.value)
                }
                // endregion
            }
            .build()
            .toString()
            .let {
                // appParams is never empty, so the string always ends in a query value and gets a
                // slash; e.g. base?os=Android&…&debug=false ends up as
                // base?os=Android&…&debug=false/#preference-settings/ once the fragment parts
                // follow.
                if (it.endsWith("/")) it else "$it/"
            }
            .plus("#")
            .plus(subPage)
            .plus("/")

        return url
    }


}
