/*
 * Resolves the user's country code from an override kept in CountryManagerRepository, and falls
 * back to the code on the Config user. Setting an override saves it, logs an analytics event and
 * then asks Config to refresh.
 */
package app.config5

import analytics3.BaseAnalytics
import app.config3.PendingRefreshReason
import app.lazy.LogUtils
import com.ixtenix.felis.core.config.Config
import analytics4.AnalyticsEvent
import org.slf4j.MarkerFactory

class CountryManagerImpl
constructor(
    private val analytics: BaseAnalytics,
    private val config: Config,
    private val repository: CountryManagerRepository
) : CountryManager {

    override suspend fun getRemoteConfigCountryCode(): String? {
        return config.getUser()?.countryCode
    }

    override suspend fun setUserCountryCodeOverride(countryCode: String) {
        LogUtils.getLogger().debug(MarkerFactory.getMarker("CountryManager"), "setUserOverride($countryCode)")
        repository.saveUserCountryCodeOverride(countryCode)
        analytics.logEventIfActive(
            AnalyticsEvent(
                groupId = "settings",
                eventId = "country-select",
                param1 = countryCode,
                immediate = true
            )
        )
        // The refresh is requested only after the save has returned, so the new override is
        // already stored when it starts.
        config.refresh(PendingRefreshReason.CountryChange)
    }

    override suspend fun getUserChosenCountryCode(): String? {
        val userOverride = getUserCountryCodeOverride()
        // An empty override counts as none: "" falls back to the remote code, while a non-empty
        // value is returned unchanged.
        return if (userOverride.isNullOrEmpty()) getRemoteConfigCountryCode() else userOverride
    }

    override suspend fun getUserCountryCodeOverride(): String? =
        repository.getUserCountryCodeOverride()

    override suspend fun isCountryCodeOverrideEnabled(): Boolean {
        // When Config has no user, the override option counts as enabled.
        return config.getUser()?.showCountryCodeOverride ?: true
    }
}
