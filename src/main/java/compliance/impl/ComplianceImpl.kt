/*
 * Implements the compliance interface without any consent dialog or stored choices. Every
 * permission check except the default one returns a result built from one boolean resource, which
 * is read at construction. Initialization, loading, clearing and regulation calls do nothing, and
 * isInitialized always reports false. Showing the consent form or collecting preferences tells
 * every registered state listener it has stopped; showing the form first resumes the caller.
 * Subject data reports a fixed identifier, a non-minor subject, and no data.
 */
package compliance.impl

import android.app.Activity
import android.content.Context

import app.lazy.LogUtils
import app.permissions.ContinuationResumer

import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.compliance.api.ComplianceChecker
import com.ixtenix.compliance.api.data.SubjectData
import com.ixtenix.compliance.api.data.SubjectDataSource

import sdk.config.SdkConfig
import sdk.config.StateListener

import subject.info.SubjectContext
import subject.info.ComplianceResult as VendorConsent
import subject.info.VendorInfo

class ComplianceImpl(context: Context) : Compliance {
    private val lazyLogger = lazy(LogUtils::getLogger)
    /**
     * A plain list notified in registration order; a listener added twice is notified twice, and
     * each remove drops one entry.
     */
    private val listeners = ArrayList<StateListener>()


    /**
     * Read once, so each check below returns the same answer for the life of this instance.
     */
    private val isUnrestricted = context.resources.getBoolean(R.bool.felis_compliance_stub_unrestricted)

    private val checker = object : ComplianceChecker {
        override fun isAdvertisingUserDataSharingAllowed(id: String?) = VendorConsent(isUnrestricted)

        override fun isMarketingAllowed() = VendorConsent(isUnrestricted)

        override fun isAnalyticsAllowed() = VendorConsent(isUnrestricted)

        override fun isThirdPartyAnalyticsAllowed(id: String?) = VendorConsent(isUnrestricted)

        override fun isThirdPartyUserAccountAllowed(id: String?) = VendorConsent(isUnrestricted)

        override fun isAdsAllowed(sourceVendorId: String) = VendorConsent(isUnrestricted)

        override fun isPushNotificationAllowed(vendorId: String) = VendorConsent(isUnrestricted)

        override fun isInterestBasedAdvertisingAllowed(id: String?) = VendorConsent(isUnrestricted)

        // The only check that ignores the resource flag and always allows.
        override fun isAllowedByDefault(): VendorConsent = VendorConsent(true)

        // Returns a newly constructed vendor info on each call.
        override fun getState() = VendorInfo()

        override fun isAppRatingAllowed(id: String?) = VendorConsent(isUnrestricted)

        override fun isInAppPurchaseAllowed(id: String?) = VendorConsent(isUnrestricted)

        override fun isContentAllowed(id: String?) = VendorConsent(isUnrestricted)


    }

    private val defaultSubjectData = DefaultDataProvider()


    override val complianceChecker: ComplianceChecker get() = checker


    override fun init(context: Context, complianceSettings: SdkConfig) {
    }



    fun preloadConsentForm(activity: Activity) {
    }

    // The stub has no settings screen.
    override fun showDialog(activity: Activity) {
    }

    /**
     * The caller is resumed before any state listener receives onStop.
     */
    override fun showConsentForm(activity: Activity, listener: ContinuationResumer) {
        listener.resumeIfActive()
        listeners.forEach {
            it.onStop()
        }
    }

    override fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: StateListener) {
        listeners.remove(listener)
    }

    override fun collectPreferences(activity: Activity, preferenceCollectorId: String) {
        listeners.forEach {
            it.onStop()
        }
    }


    override fun setCheckerCallback(subjectContext: SubjectContext) {
    }

    override fun setRegulationId(regulationId: Int) {
    }

    override fun load(arg: Context) {
    }

    /**
     * Stays false even after init, since init does nothing.
     */
    override fun isInitialized() = false

    override fun clear() {
    }

    override val subjectDataSource: SubjectDataSource = defaultSubjectData


    private class DefaultDataProvider : SubjectDataSource {
        override val subjectId: String?
            get() = "DEFAULT"

        override fun isMinor(): Boolean? = false

        /**
         * Null whatever the requester.
         */
        override fun getSubjectData(requester: SubjectData.Origin.Internal): SubjectData? {
            return null
        }
    }
}
