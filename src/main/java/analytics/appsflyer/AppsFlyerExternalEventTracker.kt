package analytics.appsflyer

import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import android.content.Context
import app.component2.AppComponent
import app.lazy.LogUtils.logger
import app.component2.AppComponentImpl
import appservices.ExternalAnalyticsTracker
import com.appsflyer.AppsFlyerLib
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.analytics.tracker.external.ExternalTrackerId
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory

/**
 * Forwards the engine's AppsFlyer events and the rewarded-video milestones to AppsFlyer. The user
 * is anonymized unless tracking is allowed, and advertising ids are collected only when AAID
 * collection is allowed (see [IsTrackingAllowedContinuation], [CanCollectAaidContinuation]).
 */
class AppsFlyerExternalEventTracker : ExternalAnalyticsTracker() {
    override val trackerId = ExternalTrackerId.AppsFlyer

    override val trackedEventTypes = listOf(
        AnalyticsEventType.GAME,
        AnalyticsEventType.REWARDED_VIDEO_IMPRESSION
    )

    /**
     * Parental mode is entered and left through Analytics.setTrackingEnabled, which sets isReady.
     */
    val isParentalModeActive get() = isReady

    private var appsFlyer: AppsFlyerLib? = null

    /**
     * As FirebaseExternalEventTracker: every dependency comes from AppComponent.instance.
     */
    override fun setContext(arg: Context) {
        val component = AppComponent.instance as AppComponentImpl
        context = component.context
        compliance = component.complianceProvider.get()
        scope = component.getIoScope()
        defaultDispatcher = component.getApplicationDispatcher()
    }

    /**
     * The consent switches are applied before the SDK starts.
     */
    override suspend fun initTrackingSdk() {
        val appsFlyer = AppsFlyerLib.getInstance().init(context.getString(R.string.felis_appsflyer_dev_key), null, context)
        this.appsFlyer = appsFlyer
        updateTrackingSdk()
        appsFlyer.start(context)
    }

    override val isInitialized get() = appsFlyer != null

    override suspend fun trackEvent(event: AnalyticsEvent) {
        // Before initTrackingSdk runs, events are dropped without error. Null param values are left out.
        appsFlyer?.let {
            val name = event.name ?: return
            it.logEvent(context, name, event.params?.filterValues { value -> value != null }?.mapValues { (_, value) -> value!! })
            logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - event: $name with params: ${event.params}")
        }
    }

    override suspend fun updateTrackingSdk() {
        appsFlyer?.let { appsFlyer ->
            val trackingAllowed = withContext(defaultDispatcher) { IsTrackingAllowedContinuation(this@AppsFlyerExternalEventTracker)() }
            val canCollectAaid = withContext(defaultDispatcher) { CanCollectAaidContinuation(this@AppsFlyerExternalEventTracker)() }
            appsFlyer.anonymizeUser(!trackingAllowed)
            appsFlyer.setDisableAdvertisingIdentifiers(!canCollectAaid)
            logger.debug(MarkerFactory.getMarker("Analytics"), "Tracking trackerId: $trackerId - allowed: $trackingAllowed, AAID: $canCollectAaid")
        }
    }
}
