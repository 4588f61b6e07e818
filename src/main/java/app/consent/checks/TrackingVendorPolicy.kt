/*
 * Extends the opt-out checker with consent-driven answers: initialisation of the listed tracking
 * vendors, and advertising id sharing for everyone, follow the privacy consent flag from shared
 * preferences. Initialisation of other vendors is delegated to OptOutComplianceChecker, and screen
 * recording is allowed without a check.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.PersistenceDataController
import app.consent.model.CheckResult
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider

class TrackingVendorPolicy(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    dataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    evaluatorFactory: EvaluatorFactory
) : OptOutComplianceChecker(advertisingIdInfoManager, dataController, sharedPreferencesData, evaluatorFactory) {

    val trackingVendors = listOf("TrackingIO", "HuaweiAnalytics", "TiktokApplog", "TiktokDatalink")

    override fun screenRecording(): CheckResult {
        return CheckResult(allowed = true)
    }

    /**
     * For example, "TiktokDatalink" without passed consent is refused, while "Firebase" is decided
     * by the parent's rule.
     */
    override fun vendorInitialisation(vendorId: String): CheckResult {
        return if (vendorId in trackingVendors)
            CheckResult(allowed = sharedPreferences.isPrivacyConsentPassed())
        else super.vendorInitialisation(vendorId)
    }

    /**
     * Only the consent flag decides here; no stored check or GDPR setting is read.
     */
    override fun advertisingIdSharing(): CheckResult {
        return CheckResult(allowed = sharedPreferences.isPrivacyConsentPassed())
    }

}
