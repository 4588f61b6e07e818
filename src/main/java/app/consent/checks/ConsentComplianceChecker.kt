/*
 * Turns each ComplianceChecks entry into a CheckResult using the base checker's helpers, with the
 * CCPA privacy evaluator as the personalised-ads input. Vendor initialisation branches on the
 * exact vendor id. AppsFlyer and Firebase are blocked in remote protected mode and otherwise
 * follow the fresh age limit. Gadsme first defers to interestBasedAds when a GADSME_INIT evaluator
 * exists. Third-party analytics, interest-based ads and the sharing filter all call
 * isCcpaEvaluatorPassed, so the evaluator is rebuilt and re-run on every query.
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
 * Compliance checker that gates personalised results on the CCPA privacy evaluator.
 */
class ConsentComplianceChecker(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    evaluatorFactory: EvaluatorFactory,
) : BaseComplianceChecker(
    advertisingIdInfoManager,
    persistenceDataController,
    sharedPreferencesData,
    evaluatorFactory,
) {

    /**
     * Screen recording, non-kids content and rate-app pass no extra inputs, so their outcome comes
     * wholly from createResultForCheck on the enum entry.
     */
    override fun screenRecording(): CheckResult =
        ComplianceChecks.SCREEN_RECORDING.createResultForCheck()

    override fun nonKidsContent(): CheckResult =
        ComplianceChecks.NON_KIDS_CONTENT.createResultForCheck()

    override fun rateApp(): CheckResult =
        ComplianceChecks.RATE_APP.createResultForCheck()

    /**
     * Ids are matched case-sensitively, and any id other than the three listed gets a plain
     * CheckResult(false).
     */
    override fun vendorInitialisation(vendorId: String): CheckResult =
        when (vendorId) {
            "AppsFlyer" -> with(ComplianceChecks.VENDOR_INITIALISATION) {
                // Remote protected mode is checked before the age limit, so it blocks even when
                // hasFreshAgeLimit would pass.
                when {
                    isRemoteProtectedMode() -> {
                        AppLogger.log("remote protected mode active for VENDOR_INITIALISATION")
                        // The explicit reason lets callers tell a remote block apart from an
                        // ordinary refusal.
                        CheckResult(
                            allowed = false,
                            reason = CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE,
                        )
                    }

                    else -> {
                        // Only the age limit matters here; the CCPA evaluator is not consulted for
                        // initialisation of this vendor.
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
                    // Order matters: with a GADSME_INIT evaluator, Gadsme takes the interest-based
                    // ads result and skips the remote protected mode check entirely.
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
     * Only AppsFlyer and Firebase can pass. The base part is fixed to true, and the CCPA result
     * supplies the personalised part.
     */
    override fun thirdPartyAnalytics(vendorId: String?): CheckResult =
        when (vendorId) {
            "AppsFlyer", "Firebase" -> with(ComplianceChecks.THIRD_PARTY_ANALYTICS) {
                val result = createResultForCheck(
                    basePassed = true,
                    personalisedAdsPassed = isCcpaEvaluatorPassed()
                )
                result
            }

            // null case will be false
            else -> CheckResult(false)
        }

    /**
     * vendorId is not used, so every vendor, null included, gets the same INTEREST_BASED_ADS
     * result.
     */
    override fun interestBasedAds(vendorId: String?): CheckResult =
        with(ComplianceChecks.INTEREST_BASED_ADS) {
            createResultForCheck(
                basePassed = true,
                personalisedAdsPassed = isCcpaEvaluatorPassed(),
            )
        }

    /**
     * Creates a CCPA_PRIVACY evaluator from the factory over the shared preferences on each call
     * and returns its evaluate() result. A change to the stored preferences is therefore seen by
     * the next check.
     */
    fun isCcpaEvaluatorPassed() =
        evaluatorFactory.provideEvaluator(Evaluators.CCPA_PRIVACY, sharedPreferences).evaluate()

    /**
     * Returns null when the VENDOR_INITIALISATION check passes with the current CCPA result.
     * Otherwise it returns the ids of that check's third-party vendors.
     */
    override fun getSharingFilter(): String? =
        with(ComplianceChecks.VENDOR_INITIALISATION) {
            val result = createResultForCheck(
                basePassed = true,
                personalisedAdsPassed = isCcpaEvaluatorPassed()
            )
            if (!result.passed) {
                // Comma-separated ids of the third-party vendors configured for this check
                val vendorIds = ArrayList<String>()
                // With no stored check or no vendor list, the filter is an empty string, not null.
                // Vendors "a" and "b" give "a, b", since joinToString uses ", " by default.
                getComplianceCheck()?.thirdPartyVendors?.forEach { vendor ->
                    vendorIds.add(vendor.id)
                }
                vendorIds.joinToString()
            } else null
        }
}
