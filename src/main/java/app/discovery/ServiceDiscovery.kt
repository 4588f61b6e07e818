package app.discovery

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.config3.ServiceUrls
import lifecycle.LifecycleHolder
import app.util.AppStoreGroups
import java.util.Locale
import dagger.Lazy

/**
 * Selects the application's base url. Until a hostname has been selected and stored, a default,
 * best-matching url is generated based on [Locale].
 */
class ServiceDiscovery(
    private val context: Context,
    private val applicationState: LifecycleHolder,
    private val prefs: Lazy<SharedPreferences>
) : HostnameSelector {
    companion object {
        private const val APP_BASE_URL = "ServiceDiscovery.appBaseUrl"
    }

    /**
     * A stored url wins. The locale default is returned without being stored.
     */
    override val baseUrl: String
        get() = prefs.get().getString(APP_BASE_URL, null) ?: (
                if (isChineseLocale) HostnameLists.chinaHostNames[0]
                else HostnameLists.globalHostNames[0]
                )

    override fun createExecutor(serviceUrls: ServiceUrls?): HostnamePriorityListExecutor {
        // Without service urls, only the static hostnames are tried.
        val dynamicHnList = serviceUrls?.appHostnameProviderList ?: listOf()
        val staticList =
            if (isChineseLocale) HostnameLists.chinaHostNames
            else HostnameLists.globalHostNames

        // distinct keeps the first occurrence, so a dynamic entry repeating a static one stays in
        // the static position.
        return HostnamePriorityListExecutor(
            applicationState,
            // the stored hostname (the one that answered last), then the static hostnames, then the
            // dynamic ones, without duplicates
            (listOfNotNull(prefs.get().getString(APP_BASE_URL, null)) + staticList + dynamicHnList).distinct(),
            ::onAppBaseUrlSelected
        )
    }

    /**
     * True for every zh language tag or the China store group. It is re-evaluated on each read.
     */
    internal val isChineseLocale get() = Locale.getDefault().language.startsWith("zh")
            || AppStoreGroups.isChinaGeneral(context)

    /**
     * Stores the hostname that answered, so baseUrl returns it until clear() is called.
     */
    private fun onAppBaseUrlSelected(baseUrl: String) {
        prefs.get().edit { putString(APP_BASE_URL, baseUrl) }
    }

    override fun clear() {
        prefs.get().edit { remove(APP_BASE_URL) }
    }
}
