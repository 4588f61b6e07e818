/*
 * Answers compliance questions by turning each ComplianceChecks kind into a CheckResult: a pass
 * flag plus, on failure, a reason. Several public checks go through createResultForCheck, which
 * tests conditions in a fixed order and stops at the first one that fails. The remote per-check
 * config comes from persistenceDataController through findCheck and findEvaluatorInfo. The
 * compliance mode, birth year and stored age result come from sharedPreferencesData, age
 * evaluators from factory, and the system ad-tracking setting from advertisingIdInfoManager.
 * Subclasses supply getSharingFilter, and the JvmName overloads offer further call shapes over the
 * same logic.
 */
package compliance.base

import app.compliance.core.AppLogger
import app.consent.model.CheckResult
import subject.info.VendorInfo
import advertising2.AdvertisingIdInfoManager
import app.compliance.persistence.PersistenceDataController
import com.a11.compliance.api.ComplianceChecker
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.persistence.model.ComplianceCheck
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.persistence.model.EvaluatorInfo
import com.a11.compliance.core.data.internal.persistence.model.Evaluators
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.evaluator.EvaluatorFactory
import com.a11.compliance.core.data.internal.sharedpreferences.getSharedPreferences
import kotlinx.coroutines.runBlocking

/**
 * Nothing is cached here; every check reads config, preferences and ad-tracking state again at
 * call time, so later changes to them show up in the next result.
 */
abstract class BaseComplianceChecker(
    val advertisingIdInfoManager: AdvertisingIdInfoManager,
    val persistenceDataController: PersistenceDataController,
    val sharedPreferencesData: SharedPreferencesDataProvider,
    val factory: EvaluatorFactory
) : ComplianceChecker {

    /**
     * Conditions are tested in priority order and only the first failing one is reported. With the
     * defaults, only app protected mode, remote protected mode and the local age limit can fail.
     * For example, if app protected mode is on and vendor consent is false, the result is
     * APP_PROTECTED_MODE_ACTIVE.
     */
    fun createResultForCheck(
        complianceCheck: ComplianceChecks,
        checkSystemConsent: Boolean = false,
        checkAgeLimit: Boolean = true,
        vendorAgeLimitPassed: Boolean = true,
        appConsentGiven: Boolean = true,
        vendorConsentGiven: Boolean = true
    ): CheckResult {
        AppLogger.log("creating check result for $complianceCheck")

        val result = if (sharedPreferencesData.getComplianceMode() == ComplianceMode.PROTECTED) {
            AppLogger.log("app protected mode active")
            CheckResult(false, CheckResult.CheckResultReason.APP_PROTECTED_MODE_ACTIVE)
        } else if (isRemoteProtectedMode(complianceCheck)) {
            AppLogger.log("remote protected mode active for $complianceCheck")
            CheckResult(false, CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
        } else if (checkAgeLimit && evaluateAgeLimit(complianceCheck) == false) {
            AppLogger.log("local age limit not passed for $complianceCheck")
            CheckResult(false, CheckResult.CheckResultReason.COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED)
        } else if (checkSystemConsent && isSystemConsentNotGiven()) {
            AppLogger.log("system consent not given")
            CheckResult(false, CheckResult.CheckResultReason.SYSTEM_CONSENT_NOT_GIVEN)
        } else if (!appConsentGiven) {
            AppLogger.log("app consent not given")
            CheckResult(false, CheckResult.CheckResultReason.APP_CONSENT_NOT_GIVEN)
        } else if (!vendorAgeLimitPassed) {
            AppLogger.log("vendor age limit not passed")
            CheckResult(false, CheckResult.CheckResultReason.VENDOR_AGE_LIMIT_NOT_PASSED)
        } else if (!vendorConsentGiven) {
            AppLogger.log("vendor consent not given")
            CheckResult(false, CheckResult.CheckResultReason.VENDOR_CONSENT_NOT_GIVEN)
        } else {
            AppLogger.log("$complianceCheck allowed")
            CheckResult(true)
        }

        return result
    }

    override fun vendorCheck(sourceVendorId: String?): CheckResult = checkVendor(sourceVendorId)

    /**
     * The only public check here that asks createResultForCheck to test the system ad-tracking
     * setting.
     */
    override fun advertisingIdSharing(): CheckResult =
        createResultForCheck(ComplianceChecks.ADVERTISING_ID_SHARING_ALLOWED, checkSystemConsent = true)

    override fun thirdPartyUserAccount(sourceVendorId: String?): CheckResult =
        if (sourceVendorId == "Gamecenter") {
            CheckResult(true)
        } else {
            createResultForCheck(ComplianceChecks.THIRD_PARTY_USER_ACCOUNT)
        }

    override fun externalAppRedirection(sourceVendorId: String): CheckResult =
        createResultForCheck(ComplianceChecks.EXTERNAL_APP_REDIRECTION)

    override fun noRestriction(): CheckResult = CheckResult(true)

    /**
     * isSystemOptOut is stored as the string "true" or "false"; sharingFilter is added only when
     * the subclass returns a non-null value.
     */
    override fun getVendorInfo(): VendorInfo {
        val vendorDetails = mutableMapOf<String, String>()
        vendorDetails["isSystemOptOut"] = isSystemConsentNotGiven().toString()
        getSharingFilter()?.let { vendorDetails["sharingFilter"] = it }

        return VendorInfo(vendorDetails)
    }

    override fun internalUserDataSharing(): CheckResult =
        createResultForCheck(ComplianceChecks.INTERNAL_USER_DATA_SHARING)

    /**
     * Only remote protected mode can block purchases; app protected mode and the age limit are not
     * consulted.
     */
    override fun inAppPurchases(): CheckResult {
        val complianceCheck = ComplianceChecks.IN_APP_PURCHASES
        val checkResult: CheckResult

        // work the check procedure
        if (isRemoteProtectedMode(complianceCheck)) {
            AppLogger.log("remote protected mode active for $complianceCheck")
            checkResult =
                CheckResult(false, CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
        } else {
            checkResult = CheckResult(true)
        }
        return checkResult
    }

    /**
     * The order differs from createResultForCheck: age is tested first, and a null age result
     * fails, so a missing config or stored result yields COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED.
     */
    final override fun ageLimitPassed(): CheckResult {
        val complianceCheck = ComplianceChecks.AGE_LIMIT_PASSED
        var checkResult: CheckResult

        // work the check procedure
        if (evaluateAgeLimit(complianceCheck) != true) { // we don't have a config for this check or local check didn't pass
            AppLogger.log("local age limit not passed for $complianceCheck")
            checkResult =
                CheckResult(false, CheckResult.CheckResultReason.COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED)
        } else if (isRemoteProtectedMode(complianceCheck)) { // we have a config and local check passed, but protected mode is activated by the config
            AppLogger.log("remote protected mode active for $complianceCheck")
            checkResult =
                CheckResult(false, CheckResult.CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE)
        } else {
            checkResult = CheckResult(true)
        }

        return checkResult
    }

    /**
     * Returns the first config entry whose id matches, or null when the config has no check list
     * or no match.
     */
    fun findCheck(check: ComplianceChecks): ComplianceCheck? {
        var result: ComplianceCheck? = null
        persistenceDataController.getComplianceModuleConfig().complianceChecks?.let {
            for (complianceCheck in it ) {
                if (complianceCheck.id == check) {
                    result = complianceCheck
                    break
                }
            }
        }
        return result
    }

    /**
     * Null when the check is absent, it has no evaluator list, or no evaluator in it has the
     * requested id.
     */
    fun findEvaluatorInfo(complianceCheck: ComplianceChecks, evaluator: Evaluators): EvaluatorInfo? {
        var result: EvaluatorInfo? = null
        findCheck(complianceCheck)?.evaluatorList?.let {
            for (eval in it ) {
                if (eval.id == evaluator) {
                    result = eval
                    break
                }
            }
        }
        return result
    }

    /**
     * Returns false when no local age result exists, and true when the result is a fail. When the
     * result is a pass, it returns true only if a non-zero update time is stored; a pass with time
     * 0 returns false.
     */
    fun hasFreshAgeLimit() : Boolean {
        val hasConfig = sharedPreferencesData.getSharedPreferences("O7Compliance_DataUpdateTimeSPKey")
            .getLong("O7Compliance_DataUpdateTimeSPKey", 0L) != 0L
        // without any local age result there is nothing to report
        val localCheckPassed = evaluateAgeLimit(ComplianceChecks.AGE_LIMIT_PASSED) ?: return false

        return !localCheckPassed || hasConfig
    }

    /**
     * An evaluator is used only when a birth year is stored and the check's config lists an AGE
     * evaluator. Otherwise it falls back to the stored Boolean. The result is null when that was
     * never written, so callers must treat null apart from false.
     */
    fun evaluateAgeLimit(complianceCheck: ComplianceChecks): Boolean? {
        val hasBirthYear = sharedPreferencesData.getBirthYear() != null

        if (hasBirthYear) {
            val evaluator = Evaluators.AGE
            findEvaluatorInfo(complianceCheck, evaluator)?.let {
                val evaluator = factory.provideEvaluator(evaluator, sharedPreferencesData)
                return evaluator.evaluate(it)
            }
        }

        // fall back to the locally stored age limit result
        return if (sharedPreferencesData.getSharedPreferences("O7Compliance_AgeLimitPassed")
                .contains("O7Compliance_AgeLimitPassed")
        ) {
            sharedPreferencesData.getBoolean("O7Compliance_AgeLimitPassed", false)
        } else {
            null
        }
    }

    fun hasEvaluator(check: ComplianceChecks, evaluator: Evaluators): Boolean {
        return findEvaluatorInfo(check, evaluator) != null
    }

    /**
     * A missing check or a null protectedMode both count as not protected.
     */
    fun isRemoteProtectedMode(check: ComplianceChecks): Boolean {
        return findCheck(check)?.protectedMode ?: false
    }

    abstract fun getSharingFilter(): String?

    fun isSystemConsentNotGiven(): Boolean {
        val advertisingIdInfo = advertisingIdInfoManager.advertisingIdInfo
        if (advertisingIdInfo != null) {
            return advertisingIdInfo.limitAdTrackingEnabled
        }
        return runCatching {
            runBlocking {
                advertisingIdInfoManager.requireAdvertisingIdInfo()?.limitAdTrackingEnabled
            }
        }.getOrNull() ?: true
    }

    // The other names and forms the checkers call createResultForCheck and its helpers by.
    @JvmName("createResultForVendor")
    fun createResultForCheck(type: ComplianceChecks, isEnabled: Boolean, isVendorRestricted: Boolean): CheckResult =
        createResultForCheck(type, checkSystemConsent = isEnabled, vendorConsentGiven = isVendorRestricted)

    /**
     * globalOptOut decides only whether the local age limit is checked; all the other flags keep
     * their defaults.
     */
    @JvmName("createResultWithOptOut")
    fun createResultForCheck(type: ComplianceChecks, globalOptOut: Boolean): CheckResult =
        createResultForCheck(type, checkAgeLimit = globalOptOut)

    /**
     * Equivalent to calling createResultForCheck with all default flags on this check.
     */
    @JvmName("createResultFor")
    fun ComplianceChecks.createResultForCheck(): CheckResult = createResultForCheck(this)

    /**
     * basePassed turns the system ad-tracking test on, and personalisedAdsPassed is passed on as
     * the app consent flag.
     */
    @JvmName("createResultForPersonalised")
    fun ComplianceChecks.createResultForCheck(basePassed: Boolean, personalisedAdsPassed: Boolean): CheckResult =
        createResultForCheck(this, checkSystemConsent = basePassed, appConsentGiven = personalisedAdsPassed)

    @JvmName("isRemoteProtectedModeFor")
    fun ComplianceChecks.isRemoteProtectedMode(): Boolean = isRemoteProtectedMode(this)

    @JvmName("hasEvaluatorFor")
    fun ComplianceChecks.hasEvaluator(evaluator: Evaluators): Boolean = hasEvaluator(this, evaluator)

    fun ComplianceChecks.getComplianceCheck(): ComplianceCheck? = findCheck(this)

    /**
     * Read-only aliases of the constructor properties; each returns the same instance.
     */
    val sharedPreferences: SharedPreferencesDataProvider get() = sharedPreferencesData
    val evaluatorFactory: EvaluatorFactory get() = factory
    val persistenceController: PersistenceDataController get() = persistenceDataController
    val PersistenceDataController.nonIabVendors get() = getNonIabVendors()
    /**
     * Exposes the config's sanGateFlags under a different name.
     */
    val ComplianceCheck.thirdPartyVendors get() = sanGateFlags

    /**
     * Source vendors are judged by the conversion tracking check.
     */
    fun checkVendor(sourceVendorId: String?): CheckResult = createResultForCheck(ComplianceChecks.CONVERSION_TRACKING)

    /**
     * Subject data goes to the internal vendor only when internal user data sharing is allowed.
     */
    fun getSubjectDataAccess(): CheckResult = internalUserDataSharing()

    /**
     * Returns the same tri-state value as evaluateAgeLimit, so null means no age data was
     * available.
     */
    fun checkPassed(check: ComplianceChecks): Boolean? = evaluateAgeLimit(check)

    companion object
}
