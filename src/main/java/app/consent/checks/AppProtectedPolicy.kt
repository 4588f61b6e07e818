/*
 * Answers nearly every consent check with one fixed refusal tagged APP_PROTECTED_MODE_ACTIVE.
 * There are a few exceptions: Gamecenter user accounts are allowed, and tracking-vendor
 * initialisation and advertising id sharing depend on whether the settings repository says GDPR
 * applies and on the stored privacy consent flag. Vendor info reports a fixed non-IAB,
 * system-opted-out profile. getSharingFilter lists every gate id of the initialisation check
 * without evaluating any of them.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.callbacks.SettingsValue
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.PersistenceDataController
import app.consent.model.CheckResult
import app.consent.model.CheckResult.CheckResultReason
import subject.info.VendorInfo
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.base.BaseComplianceChecker

class AppProtectedPolicy(
    complianceSettingsRepository: SettingsValue,
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    factory: EvaluatorFactory
) : BaseComplianceChecker(
    advertisingIdInfoManager,
    persistenceDataController,
    sharedPreferencesData,
    factory
) {
    val settingsRepository = complianceSettingsRepository
    /**
     * Only these ids can get an allowed initialisation result here, and only when GDPR applies.
     */
    val trackingVendors = listOf("TrackingIO", "HuaweiAnalytics", "TiktokApplog")

    /**
     * A single shared instance is returned by every refusing check in this class.
     */
    val protectedResult = CheckResult(
        allowed = false,
        reason = CheckResultReason.APP_PROTECTED_MODE_ACTIVE
    )

    override fun externalAppRedirection(vendorId: String): CheckResult {
        return protectedResult
    }

    override fun screenRecording(): CheckResult {
        return protectedResult
    }

    fun isSdkAllowed(): CheckResult {
        return protectedResult
    }

    override fun thirdPartyAnalytics(vendorId: String?): CheckResult {
        return protectedResult
    }

    override fun thirdPartyUserAccount(vendorId: String?): CheckResult {
        // Only the exact id "Gamecenter" passes; null and every other id are refused.
        return if (vendorId == "Gamecenter")
            CheckResult(true)
        else protectedResult
    }

    override fun vendorCheck(sourceVendorId: String?): CheckResult {
        return protectedResult
    }

    /**
     * A tracking vendor under GDPR gets the consent flag as its answer; the same vendor outside
     * GDPR, like any other id, is refused. For example, "TrackingIO" with gdprApplies true and
     * consent passed is allowed, but with gdprApplies false it gets protectedResult.
     */
    override fun vendorInitialisation(vendorId: String): CheckResult {
        return if (vendorId in trackingVendors && settingsRepository.settings.gdprApplies)
            CheckResult(allowed = sharedPreferences.isPrivacyConsentPassed())
        else protectedResult
    }

    override fun interestBasedAds(vendorId: String?): CheckResult {
        return protectedResult
    }

    /**
     * Outside GDPR the advertising id may be shared; under GDPR sharing needs the privacy consent
     * flag, and otherwise the protected refusal is returned.
     */
    override fun advertisingIdSharing(): CheckResult {
        return if (settingsRepository.settings.gdprApplies)
            if (sharedPreferences.isPrivacyConsentPassed()) CheckResult(
                allowed = true
            ) else protectedResult
        else CheckResult(allowed = true)
    }

    /**
     * The flags are passed as strings, not booleans.
     */
    override fun getVendorInfo(): VendorInfo {
        return VendorInfo(
            mapOf(
                "isIabVendor" to "false",
                "isSystemOptOut" to "true",
                "isAdvertisingAgeLimitPassed" to "false"
            )
        )
    }

    fun isCustomAllowed(): CheckResult {
        return protectedResult
    }

    override fun internalUserDataSharing(): CheckResult {
        return protectedResult
    }

    override fun rateApp(): CheckResult{
        return protectedResult
    }

    override fun nonKidsContent(): CheckResult{
        return protectedResult
    }

    /**
     * Every sanGateId is included without scoring. Null comes back when the check or its flags are
     * missing, and an empty flag list gives an empty string.
     */
    override fun getSharingFilter(): String? {
        val filter: MutableList<String> = mutableListOf()
        findCheck(ComplianceChecks.VENDOR_INITIALISATION)?.sanGateFlags?.forEach {
            filter.add(it.sanGateId)
        } ?: return null
        return filter.joinToString()
    }

}
