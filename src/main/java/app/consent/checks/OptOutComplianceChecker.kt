/*
 * Mirrors the CCPA-based checker, but the personalised part of each check comes from a stored
 * opt-out flag read from shared preferences. Vendor initialisation branches on the exact vendor
 * id. AppsFlyer and Firebase follow remote protected mode and then the fresh age limit, while
 * Gadsme defers to interestBasedAds when a GADSME_INIT evaluator exists. Because the class is
 * open, subclasses may replace screen recording, rate-app and vendor initialisation, while the
 * opt-out-based methods are final.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.core.AppLogger
import app.compliance.persistence.PersistenceDataController
import app.consent.model.CheckResult
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.persistence.model.Evaluators
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.base.BaseComplianceChecker
import compliance.evaluator.EvaluatorFactory

/**
 * Compliance checker that gates personalised results on the stored opt-out flag.
 */
open class OptOutComplianceChecker(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    factory: EvaluatorFactory,
) : BaseComplianceChecker(
    advertisingIdInfoManager,
    persistenceDataController,
    sharedPreferencesData,
    factory,
) {

    /**
     * Screen recording, non-kids content and rate-app pass no extra inputs, so the opt-out flag
     * does not affect them.
     */
    override fun screenRecording(): CheckResult =
        ComplianceChecks.SCREEN_RECORDING.createResultForCheck()

    /**
     * final stops subclasses from changing non-kids content, analytics, interest-based ads and the
     * sharing filter.
     */
    final override fun nonKidsContent(): CheckResult =
        ComplianceChecks.NON_KIDS_CONTENT.createResultForCheck()

    override fun rateApp(): CheckResult =
        ComplianceChecks.RATE_APP.createResultForCheck()

    /**
     * Unknown ids get a plain CheckResult(false). Matching is exact, so "firebase" in lower case
     * is refused.
     */
    override fun vendorInitialisation(vendorId: String): CheckResult =
        when (vendorId) {
            "AppsFlyer" -> with(ComplianceChecks.VENDOR_INITIALISATION) {
                // Remote protected mode wins over the age limit; when it is active the result is
                // refused with REMOTE_PROTECTED_MODE_ACTIVE.
                when {
                    isRemoteProtectedMode() -> {
                        AppLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                        CheckResult(
                            allowed = false,
                            reason = CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE,
                        )
                    }
                    else -> {
                        // Initialisation of this vendor depends only on the age limit, not on the
                        // opt-out flag.
                        CheckResult(hasFreshAgeLimit())
                    }
                }
            }
            "Firebase" -> with(ComplianceChecks.VENDOR_INITIALISATION) {
                when {

                    isRemoteProtectedMode() -> {
                        AppLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                        CheckResult(
                            allowed = false,
                            reason = CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE,
                        )
                    }
                    else -> {
                        CheckResult(hasFreshAgeLimit())
                    }
                }
            }
            "Gadsme" -> with(ComplianceChecks.VENDOR_INITIALISATION) {
                when {
                    // Gadsme checks the evaluator first and skips protected mode. Because
                    // interestBasedAds is final, this branch uses the opt-out flag even in
                    // subclasses.
                    hasEvaluator(Evaluators.GADSME_INIT) -> interestBasedAds(vendorId)
                    isRemoteProtectedMode() -> {
                        AppLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                        CheckResult(
                            allowed = false,
                            reason = CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE,
                        )
                    }
                    else -> {
                        CheckResult(hasFreshAgeLimit())
                    }
                }
            }
            else -> CheckResult(false)
        }

    /**
     * Only AppsFlyer and Firebase can pass. An opted-out user gets a failed personalised part
     * while the base part stays true.
     */
    final override fun thirdPartyAnalytics(vendorId: String?): CheckResult =
        when (vendorId) {
            "AppsFlyer", "Firebase" -> with(ComplianceChecks.THIRD_PARTY_ANALYTICS) {
                createResultForCheck(
                    basePassed = true,
                    personalisedAdsPassed = isNotOptedOut(),
                )
            }
            // null case will be false
            else -> CheckResult(false)
        }

    /**
     * vendorId is not used; every caller gets the same INTEREST_BASED_ADS result.
     */
    final override fun interestBasedAds(vendorId: String?): CheckResult =
        with(ComplianceChecks.INTEREST_BASED_ADS) {
            createResultForCheck(
                basePassed = true,
                personalisedAdsPassed = isNotOptedOut(),
            )
        }

    /**
     * A missing key reads as false and so counts as not opted out. Personalised results pass until
     * the flag is stored as true.
     */
    fun isNotOptedOut(): Boolean =
        !sharedPreferences.getBoolean("O7Compliance_OptOut", false)

    /**
     * Returns null when not opted out. After opt-out it returns the configured vendor ids, e.g.
     * "a, b", or an empty string if the check or its vendor list is absent.
     */
    final override fun getSharingFilter(): String? =
        with(ComplianceChecks.VENDOR_INITIALISATION) {
            val result = createResultForCheck(
                basePassed = true,
                personalisedAdsPassed = isNotOptedOut()
            )
            if (!result.passed) {
                // Comma-separated ids of the third-party vendors configured for this check
                val vendorIds = ArrayList<String>()
                getComplianceCheck()?.thirdPartyVendors?.forEach { vendor ->
                    vendorIds.add(vendor.id)
                }
                vendorIds.joinToString()
            } else null
        }
}
