/*
 * Decides consent results for a fixed set of named vendors, using helpers inherited from
 * AbstractVendorChecker such as findCheck, isNonIabVendorAllowed, createResultForCheck,
 * isRemoteProtectedMode and hasFreshAgeLimit. The analytics and interest-based ad checks look up
 * the stored check for a type and walk that vendor's list of sub-vendors, so an outer vendor's
 * answer depends on how each listed sub-vendor scores. Vendor initialisation first honours a
 * remote protected mode and then an age limit, and Gadsme can be routed to the interest-based ads
 * check instead. getSharingFilter gathers gate ids whose flags fail the initialisation check.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.core.AppLogger
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.PersistenceDataController
import app.consent.model.CheckResult
import app.consent.model.CheckResult.CheckResultReason
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.persistence.model.Evaluators
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider

class AnalyticsConsentPolicy(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    evaluatorFactory: EvaluatorFactory
) : AbstractVendorChecker(
    advertisingIdInfoManager,
    persistenceDataController,
    sharedPreferencesData,
    evaluatorFactory
) {

    /**
     * Screen recording is permitted here without reading any stored check.
     */
    override fun screenRecording(): CheckResult {
        return CheckResult(allowed = true)
    }

    /**
     * Only "Firebase" and "AppsFlyer" consult the THIRD_PARTY_ANALYTICS check; any other id,
     * including null, gets a plain not-allowed result with no reason.
     */
    override fun thirdPartyAnalytics(vendorId: String?): CheckResult {
        return if ((vendorId == "Firebase") || (vendorId == "AppsFlyer")) {
            val type = ComplianceChecks.THIRD_PARTY_ANALYTICS
            var isThirdPartyVendorAllowed = true
            if ((vendorId == "Firebase") || (vendorId == "AppsFlyer")) {
                val check = findCheck(type)

                // A missing check, a missing map or no entry for vendorId leaves this null, so the
                // search below also yields null.
                val vendorThirdPartyVendors = check?.vendorThirdPartyVendors?.get(vendorId)
                // Each sub-vendor is scored through createResultForCheck with its own non-IAB
                // status, and find stops at the first one whose result is not allowed.
                val nonAllowedThirdPartyVendor = vendorThirdPartyVendors?.find {
                    val vendorResult = isNonIabVendorAllowed(it)
                    createResultForCheck(
                        type,
                        isEnabled = true,
                        isVendorRestricted = vendorResult
                    ).allowed.not()
                }

                // No failing sub-vendor, or no list at all, counts as allowed; for example,
                // sub-vendors [a, b] with only b failing make this false.
                isThirdPartyVendorAllowed = (nonAllowedThirdPartyVendor == null)
                val infoLog =
                    "areVendorsThirdPartyVendorsAllowed - is vendor[$vendorId] allowed = $isThirdPartyVendorAllowed"
                // The message is built either way but written only when AppLogger.enabled is set.
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log(infoLog)
                }
            }
            createResultForCheck(
                type,
                isEnabled = true,
                isVendorRestricted = isThirdPartyVendorAllowed
            )
        } else {
            CheckResult(allowed = false)
        }
    }

    /**
     * Firebase and AppsFlyer share one path: an active remote protected mode for
     * VENDOR_INITIALISATION refuses with REMOTE_PROTECTED_MODE_ACTIVE, otherwise
     * hasFreshAgeLimit() decides. Unknown ids are refused without a reason.
     */
    override fun vendorInitialisation(vendorId: String): CheckResult {
        return when (vendorId) {
            "Firebase" ->
                if (isRemoteProtectedMode(ComplianceChecks.VENDOR_INITIALISATION)) {
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                    }
                    CheckResult(allowed = false, reason = CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
                } else {
                    CheckResult(hasFreshAgeLimit())
                }

            "AppsFlyer" ->
                if (isRemoteProtectedMode(ComplianceChecks.VENDOR_INITIALISATION)) {
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                    }
                    CheckResult(allowed = false, reason = CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
                } else {
                    CheckResult(hasFreshAgeLimit())
                }

            "Gadsme" ->
                if (hasEvaluator(
                        ComplianceChecks.VENDOR_INITIALISATION,
                        Evaluators.GADSME_INIT
                    )
                ) {
                    // When a GADSME_INIT evaluator is registered on VENDOR_INITIALISATION,
                    // Gadsme's initialisation takes the interest-based ads answer and skips the
                    // protected-mode and age checks.
                    interestBasedAds(vendorId)
                } else {
                    // Without that evaluator, Gadsme falls back to the same protected-mode and
                    // age-limit path as Firebase and AppsFlyer.
                    if (isRemoteProtectedMode(ComplianceChecks.VENDOR_INITIALISATION)) {
                        if (AppLogger.enabled) {
                            AppLogger.fileLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                        }
                        CheckResult(allowed = false, reason = CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
                    } else {
                        CheckResult(hasFreshAgeLimit())
                    }
                }

            else -> CheckResult(allowed = false)
        }
    }

    /**
     * "jwsdk" is allowed only when every company listed under it in the INTEREST_BASED_ADS check
     * passes this same method. A missing check or list gives false, while an empty list makes
     * all() true. Other ids, null included, go straight to createResultForCheck with their own
     * non-IAB vendor status.
     */
    override fun interestBasedAds(vendorId: String?): CheckResult {
        // This is a special case, we need to return true if all of its companies are allowed
        return if (vendorId == "jwsdk") {
            val jwAdsCheck = findCheck(ComplianceChecks.INTEREST_BASED_ADS)
            val allowed =
                jwAdsCheck?.vendorThirdPartyVendors?.get(vendorId)?.all { companyId ->
                    interestBasedAds(companyId).allowed
                } ?: false
            return CheckResult(allowed)
        } else
            createResultForCheck(
                type = ComplianceChecks.INTEREST_BASED_ADS,
                isEnabled = true,
                isVendorRestricted = isNonIabVendorAllowed(vendorId)
            )
    }

    /**
     * Builds the RATE_APP result with globalOptOut set to false; the other createResultForCheck
     * parameters keep their defaults.
     */
    override fun rateApp(): CheckResult {
        return createResultForCheck(
            ComplianceChecks.RATE_APP,
            globalOptOut = false
        )
    }

    /**
     * NON_KIDS_CONTENT is evaluated with every createResultForCheck default.
     */
    override fun nonKidsContent(): CheckResult{
        return createResultForCheck(
            ComplianceChecks.NON_KIDS_CONTENT
        )
    }

    /**
     * Returns null when VENDOR_INITIALISATION has no stored check or no sanGateFlags, because
     * forEach on a null chain triggers the elvis return. Otherwise each flag id is scored as a
     * non-IAB vendor, and the sanGateId of each refused flag is joined with ", ". For example,
     * gates g1 and g2 with only g2 failing give "g2", and no failures give an empty string.
     */
    override fun getSharingFilter(): String? {
        val filter: MutableList<String> = mutableListOf()
        val type = ComplianceChecks.VENDOR_INITIALISATION
        findCheck(type)?.sanGateFlags?.forEach {
            val vendorRestriction = isNonIabVendorAllowed(it.id)
            val complianceResult = createResultForCheck(
                type,
                isEnabled = true,
                isVendorRestricted = vendorRestriction
            )
            if (!complianceResult.allowed) {
                filter.add(it.sanGateId)
            }
        } ?: return null
        return filter.joinToString()
    }

}
