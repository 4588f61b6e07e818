/*
 * Adapts the suspending CountryManager to the blocking CountryManagerBinding interface, recording
 * a tagged breadcrumb on every call. Both reads block the calling thread with runBlocking until
 * the manager answers. The write is launched on activityScope and returns at once.
 */
package app.account

import app.config5.CountryManager
import com.ixtenix.engine.countrymanager.CountryManagerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import reporting.ErrorReporter

class FelisCountryManagerBinding(
    val countryManager: CountryManager,
    val activityScope: CoroutineScope
) : CountryManagerBinding {

    override fun getUserCountryCodeOverride(): String? {
        ErrorReporter.recordTaggedBreadcrumb(
            "CountryManagerBinding", "getUserCountryCodeOverride"
        )
        return runBlocking { countryManager.getUserCountryCodeOverride() }
    }

    override fun mustShowCountryCodeOverride(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(
            "CountryManagerBinding", "mustShowCountryCodeOverride"
        )
        return runBlocking { countryManager.isCountryCodeOverrideEnabled() }
    }

    override fun setUserCountryCodeOverride(countryCode: String) {
        ErrorReporter.recordTaggedBreadcrumb(
            "CountryManagerBinding", "setUserCountryCodeOverride"
        )
        // The launch is not awaited, so a read made right after this call may still return the
        // previous override.
        activityScope.launch {
            countryManager.setUserCountryCodeOverride(countryCode)
        }
    }
}
