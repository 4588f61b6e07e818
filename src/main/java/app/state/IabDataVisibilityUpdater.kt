/*
 * Moves the IAB TCF and US privacy string preference groups between public and private shared
 * preferences, depending on consent and ad-tracking state. update() launches a coroutine on
 * Dispatchers.Default. It reads the limit-ad-tracking flag on the advertising id manager's
 * dispatcher, then switches to the main thread to get an evaluator and choose visibility. The US
 * privacy string group is always moved to PRIVATE. The TCF group goes PUBLIC only when four things
 * hold: the age limit has passed, the mode is UNPROTECTED, ad tracking is not limited, and the
 * evaluator is a PublicConsentChecker.
 */
package app.state

import advertising2.AdvertisingIdInfoManager
import app.compliance.core.AppLogger
import app.consent.checks.ConsentComplianceChecker
import app.consent.checks.AnalyticsConsentPolicy as PublicConsentChecker
import com.a11.compliance.api.ComplianceChecker
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.sharedpreferences.GroupVisibility
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferenceGroup
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.data.internal.sharedpreferences.complianceMode
import compliance.factory.EvaluatorProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IabDataVisibilityUpdater(private val advertisingIdInfoManager: AdvertisingIdInfoManager, private val checkerFactory: EvaluatorProvider, private val sharedPreferencesDataProvider: SharedPreferencesDataProvider) : CoroutineScope {
    /**
     * Parent job for every coroutine started by update; the coroutine context pairs it with
     * Dispatchers.Default, so launches begin off the main thread.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Checks whether limit ad tracking is enabled in the advertising id info.
     * @return true when the user limited ad tracking in the system
     */
    private suspend fun isSystemOptOut(): Boolean {
        val advertisingIdInfo = withContext(advertisingIdInfoManager.defaultDispatcher) {
            advertisingIdInfoManager.requireAdvertisingIdInfo()
        }
        // A null advertising id info counts as not opted out, so the TCF group can still be made
        // public.
        return advertisingIdInfo?.limitAdTrackingEnabled ?: false
    }

    private fun isAgeLimitPassed(checker: ComplianceChecker): Boolean = checker.ageLimitPassed().passed

    private fun isUnprotectedMode(): Boolean = sharedPreferencesDataProvider.complianceMode == ComplianceMode.UNPROTECTED

    /**
     * The given visibility applies only to the TCF group; the US privacy string group still goes
     * PRIVATE.
     */
    private fun migrateAll(visibility: GroupVisibility) {
        migrateGdprTcf(visibility)
        migrateCcpaPrivacyString()
    }

    private fun migrateBasedOnChecker(checker: ComplianceChecker) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("IabDataVisibilityUpdater migrateBasedOnChecker - checker = ${checker::class.simpleName}")
        // Only a PublicConsentChecker yields a PUBLIC TCF group; a ConsentComplianceChecker and
        // any other evaluator both give PRIVATE, so the last two branches act the same.
        when (checker) {
            is PublicConsentChecker -> {
                migrateGdprTcf(GroupVisibility.PUBLIC)
                migrateCcpaPrivacyString()
            }
            is ConsentComplianceChecker -> {
                migrateGdprTcf(GroupVisibility.PRIVATE)
                migrateCcpaPrivacyString()
            }
            else -> {
                migrateGdprTcf(GroupVisibility.PRIVATE)
                migrateCcpaPrivacyString()
            }
        }
    }

    fun migrateCcpaPrivacyString() {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("IabDataVisibilityUpdater migrateCcpaPrivacyString - visibility = PRIVATE")

        // migrateGroup gets the public, private and specific preference stores plus the group and
        // target visibility; the public store is taken through getPublicPreferencesAfterInit on
        // each call.
        sharedPreferencesDataProvider.migrateGroup(sharedPreferencesDataProvider.getPublicPreferencesAfterInit(), sharedPreferencesDataProvider.privateSharedPreferences, sharedPreferencesDataProvider.specificSharedPrefs, SharedPreferenceGroup.IAB_US_PRIVACY_STRING, GroupVisibility.PRIVATE)
    }

    fun migrateGdprTcf(visibility: GroupVisibility) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("IabDataVisibilityUpdater migrateGdprTcf - visibility = ${visibility.name}")

        sharedPreferencesDataProvider.migrateGroup(sharedPreferencesDataProvider.getPublicPreferencesAfterInit(), sharedPreferencesDataProvider.privateSharedPreferences, sharedPreferencesDataProvider.specificSharedPrefs, SharedPreferenceGroup.IAB_TCF, visibility)
    }

    fun update() {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("IabDataVisibilityUpdater - update")

        launch {
            // The ad id lookup runs on the manager's dispatcher before the main-thread block, so
            // that block only reads the boolean result.
            val isRealTimeOpt = !isSystemOptOut()
            // Getting the evaluator and migrating preferences both happen on the main thread.
            withContext(Dispatchers.Main) {
                val checker = checkerFactory.getEvaluator()
                // Example: age passed, UNPROTECTED mode and no limited ad tracking with a
                // PublicConsentChecker make TCF public; if any one condition fails, both groups go
                // private.
                if (isAgeLimitPassed(checker) && isUnprotectedMode() && isRealTimeOpt) {
                    migrateBasedOnChecker(checker)
                } else {
                    // otherwise always store in private mode
                    migrateAll(GroupVisibility.PRIVATE)
                }
            }
        }
    }
}
