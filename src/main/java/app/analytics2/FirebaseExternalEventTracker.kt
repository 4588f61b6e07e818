/*
 * Forwards analytics events to Firebase Analytics and keeps Firebase consent and the stored app
 * instance id in step with the app's tracking permission. setContext must run first, because it
 * pulls the context, compliance, scopes, config and id repository from the app component, and
 * later calls rely on them. initTrackingSdk then creates the Firebase instance and immediately
 * runs updateTrackingSdk. Until that happens, trackEvent and updateTrackingSdk do nothing, because
 * the Firebase instance is null. Each update stores the current Firebase id and triggers a remote
 * config refresh when it differs from the id stored before.
 */
package app.analytics2

import android.content.Context
import androidx.core.os.bundleOf
import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config3.PendingRefreshReason
import app.lazy.LogUtils.logger
import app.tasks.TaskContinuation
import com.google.android.gms.tasks.OnCompleteListener
import appservices.ExternalAnalyticsTracker
import appservices.isTrackingAllowed
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtenix.felis.core.analytics.tracker.external.ExternalTrackerId
import com.ixtenix.felis.core.config.Config
import java.util.EnumMap
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory

class FirebaseExternalEventTracker : ExternalAnalyticsTracker() {
    override val trackerId = ExternalTrackerId.Firebase

    // The stored Firebase app instance id
    override val customId: String?
        get() = repository.getStoredAppInstanceId()

    /**
     * Declares the event types this tracker handles; trackEvent itself still maps any event it
     * receives, falling back to a generic name-and-params mapping.
     */
    override val trackedEventTypes = listOf(
        AnalyticsEventType.GAME,
        AnalyticsEventType.REWARDED_VIDEO_IMPRESSION,
        AnalyticsEventType.PURCHASE_SUCCESS,
        AnalyticsEventType.PURCHASE_VERIFIED,
        AnalyticsEventType.AD_REVENUE
    )

    private lateinit var config: Config
    private lateinit var repository: AppInstanceIdRepository

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun setContext(arg: Context) {
        val component = AppComponent.instance
        val componentImpl = component as AppComponentImpl
        context = componentImpl.context
        compliance = componentImpl.complianceProvider.get()
        scope = component.getIoScope()
        defaultDispatcher = component.getApplicationDispatcher()
        config = component.getConfig()
        // The preferences are fetched through the provider lambda on each repository read or
        // write, so no preferences file is touched here.
        repository = SharedPrefsAppInstanceIdRepository { context.getSharedPreferences("prefsEventTrackerDevel", Context.MODE_PRIVATE) }
    }

    override suspend fun initTrackingSdk() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        updateTrackingSdk()
    }

    override val isInitialized get() = firebaseAnalytics != null

    override suspend fun trackEvent(event: AnalyticsEvent) {
        var eventName: String?
        val bundle = when (event) {
            is AnalyticsEvent.PurchaseSuccessEvent -> {
                eventName = event.name
                bundleOf(
                    FirebaseAnalytics.Param.ITEM_ID to event.productId,
                    FirebaseAnalytics.Param.VALUE to event.price,
                    FirebaseAnalytics.Param.CURRENCY to event.currency
                )
            }
            is AnalyticsEvent.PurchaseVerifiedEvent -> {
                eventName = FirebaseAnalytics.Event.PURCHASE
                bundleOf(
                    FirebaseAnalytics.Param.ITEM_ID to event.productId,
                    FirebaseAnalytics.Param.VALUE to event.price,
                    FirebaseAnalytics.Param.CURRENCY to event.currency
                )
            }
            is AnalyticsEvent.DefaultEvent -> {
                // Every DefaultEvent is reported as a Firebase ad impression with value 0.0 and a
                // null currency and ad unit, whatever its own name or params are.
                eventName = FirebaseAnalytics.Event.AD_IMPRESSION
                bundleOf(
                    FirebaseAnalytics.Param.VALUE to 0.0,
                    FirebaseAnalytics.Param.CURRENCY to null,
                    FirebaseAnalytics.Param.AD_UNIT_NAME to null
                )
            }
            else -> {
                eventName = event.name
                // Events without params yield a null bundle, which is passed straight to logEvent.
                event.params?.map {
                    it.key to it.value
                }?.let {
                    bundleOf(*it.toTypedArray())
                }
            }
        }
        // Silently drops the event when initTrackingSdk has not run yet.
        firebaseAnalytics?.let {
            it.logEvent(eventName, bundle)
            logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - event: $eventName with params: $bundle")
        }
    }

    override suspend fun updateTrackingSdk() {
        firebaseAnalytics?.let { firebaseAnalytics ->
            val allowed = withContext(defaultDispatcher) {
                isTrackingAllowed()
            }

            val consentSettings = if (allowed) {
                FirebaseAnalytics.ConsentStatus.GRANTED
            } else {
                FirebaseAnalytics.ConsentStatus.DENIED
            }.let {
                EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>(FirebaseAnalytics.ConsentType::class.java).apply {
                    // Analytics storage is always granted, and only the three ad-related types
                    // follow isTrackingAllowed; for example, when tracking is not allowed, the map
                    // is ANALYTICS_STORAGE=GRANTED and AD_STORAGE, AD_USER_DATA and
                    // AD_PERSONALIZATION=DENIED.
                    put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED)
                    put(FirebaseAnalytics.ConsentType.AD_STORAGE, it)
                    put(FirebaseAnalytics.ConsentType.AD_USER_DATA, it)
                    put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, it)
                }
            }

            firebaseAnalytics.setConsent(consentSettings)
            logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - consent: $consentSettings")
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)

            // Suspends until Firebase's appInstanceId task completes, then resumes with its result
            // through TaskContinuation.
            val appInstanceId = suspendCancellableCoroutine<String?> { continuation ->
                firebaseAnalytics.appInstanceId.addOnCompleteListener(TaskContinuation(continuation) as OnCompleteListener<String>)
            }

            // replaceAppInstanceId stores the new id and returns the old one, so a first run with
            // nothing stored and a non-null id also counts as a change and triggers a refresh.
            if (repository.replaceAppInstanceId(appInstanceId) != appInstanceId) {
                logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - firebaseAppInstanceId changed, refreshing remote config")
                config.refresh(PendingRefreshReason.FirebaseIdChanged)
            } else {
                logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - firebaseAppInstanceId still the same")
            }
        }
    }
}
