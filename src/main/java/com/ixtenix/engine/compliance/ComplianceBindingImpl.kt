/*
 * Connects engine calls to the compliance service from ServiceLocator and forwards its listener
 * callbacks to the engine as "NativeInterface" messages with empty payloads. The object stays
 * registered as a compliance listener between the lifecycle onCreate and onDestroy. Each query
 * records a breadcrumb, then reads the subject data or compliance checker fresh on every call.
 * Methods that open UI post their work to the activity's UI thread.
 */
package com.ixtenix.engine.compliance

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtenix.compliance.api.data.SubjectData
import felis.component.ServiceLocator
import sdk.config.StateListener
import app.engine.EngineMessenger
import reporting.ErrorReporter
import java.util.ArrayList
import java.util.Calendar

internal class ComplianceBindingImpl(
    private val activity: Activity,
    lifecycleOwner: LifecycleOwner,
    private val engineMessenger: EngineMessenger,
) : ComplianceBinding,
    StateListener,
    DefaultLifecycleObserver {

    /**
     * Observing from construction ties the compliance listener to the onCreate and onDestroy callbacks.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onStart() {}

    /**
     * This no-argument onStop is the listener callback, separate from the lifecycle onStop(owner)
     * above, and it tells the engine that preferences were collected.
     */
    override fun onStop() {
        engineMessenger.sendMessage("NativeInterface", "_OnUserCompliancePreferencesCollected", "")
    }

    /**
     * On error the engine receives the collection-ready message.
     */
    override fun onError() {
        engineMessenger.sendMessage("NativeInterface", "_OnCompliancePreferenceCollectionReady", "")
    }

    // Registers for compliance callbacks
    override fun onCreate(owner: LifecycleOwner) {
        ServiceLocator.getCompliance().addListener(this)
    }

    // Unregisters from compliance callbacks
    override fun onDestroy(owner: LifecycleOwner) {
        ServiceLocator.getCompliance().removeListener(this)
    }

    override fun onItemsLoaded(changedPreferences: ArrayList<*>) {}

    override fun canShowCompliancePreferencesSettings(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "canShowCompliancePreferencesSettings")
        return ServiceLocator.getCompliance().isInitialized()
    }

    override fun collectUserCompliancePreferences() {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "collectUserCompliancePreferences")
        // Returns at once, and collection is posted to the UI thread.
        activity.runOnUiThread { ServiceLocator.getCompliance().collectPreferences(activity) }
    }

    override fun getAdvertisingId(): String {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "getAdvertisingId")
        val adId = ServiceLocator.environmentInfo.getAdvertisingIdInfo()
        // A null info or a null limit flag counts as limited and yields an empty string; only an
        // explicit false returns the id, which is itself empty if null.
        return if (!(adId?.isLimitAdTrackingEnabled ?: true)) adId?.id.orEmpty() else ""
    }

    fun getRegulation(): String {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "getRegulation")
        return ServiceLocator.getCompliance().subjectDataSource.subjectId.orEmpty()
    }

    override fun getUserAge(): Int {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "getUserAge")
        // Absent subject data or a missing birth year both fall back to 0, which the branch below
        // turns into an age of 0.
        val birthYear = ServiceLocator.getCompliance().subjectDataSource.getSubjectData(SubjectData.Origin.Internal)?.birthYear ?: 0
        return if (birthYear > 0) {
            // Uses the calendar year only, so a birth year ten below the current year gives 10
            // whether or not the birthday has passed.
            Calendar.getInstance().get(Calendar.YEAR) - birthYear
        } else {
            0
        }
    }

    override fun getUserGender(): Int {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "getUserGender")
        val gender = ServiceLocator.getCompliance().subjectDataSource.getSubjectData(SubjectData.Origin.Internal)?.gender
        // The engine receives the enum ordinal, so the order of the SubjectData.Gender constants
        // defines the number; parse gets null when no subject data exists.
        return SubjectData.Gender.parse(gender).ordinal
    }

    override fun isAgeGateProcessCompleted(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "isAgeGateProcessCompleted")
        // Any non-null isMinor answer, true or false, counts as completed.
        return ServiceLocator.getCompliance().subjectDataSource.isMinor() != null
    }

    override fun isCompliant(complianceCheck: String, id: String): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "$complianceCheck - $id")
        val checker = ServiceLocator.getCompliance().complianceChecker
        // Each name picks one checker call and returns its allowed flag; SCREEN_RECORDING's check
        // takes no id, and an unlisted name throws IllegalArgumentException.
        return when (complianceCheck) {
            "INTEREST_BASED_ADS" -> checker.isInterestBasedAdvertisingAllowed(id)
            "IN_APP_PURCHASES" -> checker.isInAppPurchaseAllowed(id)
            "VENDOR_INITIALISATION" -> checker.isPushNotificationAllowed(id)
            "THIRD_PARTY_ANALYTICS" -> checker.isThirdPartyAnalyticsAllowed(id)
            "THIRD_PARTY_USER_ACCOUNT" -> checker.isThirdPartyUserAccountAllowed(id)
            "SCREEN_RECORDING" -> checker.isMarketingAllowed()
            "RATE_APP" -> checker.isAppRatingAllowed(id)
            "NON_KIDS_CONTENT" -> checker.isContentAllowed(id)
            else -> throw IllegalArgumentException("$complianceCheck not supported")
        }.allowed
    }

    override fun showCompliancePreferencesSettings() {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "showCompliancePreferencesSettings")
        activity.runOnUiThread { ServiceLocator.getCompliance().showDialog(activity) }
    }

    private companion object {
        const val TAG = "ComplianceBinding"
    }
}
