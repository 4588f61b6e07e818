package appservices

import android.content.Context
import app.lazy.LogUtils
import callback.Loader
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.analytics.tracker.external.ExternalTrackerId
import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory
import sdk.config.StateListener

/**
 * Base for an external analytics SDK wrapper. Init, update and event tracking each run as
 * coroutines in scope, all behind one mutex, so none of them overlap.
 */
abstract class ExternalAnalyticsTracker : Loader<Context> {

    @set:JvmName("assignContext")
    lateinit var context: Context

    lateinit var compliance: Compliance
    lateinit var scope: CoroutineScope
    lateinit var defaultDispatcher: CoroutineDispatcher

    var isReady = false

    abstract val trackerId: ExternalTrackerId

    open val customId: String? = null

    abstract val trackedEventTypes: List<AnalyticsEventType>

    /**
     * kotlinx Mutex is not reentrant, so code run under it (initTrackingSdk, updateTrackingSdk,
     * trackEvent) must not lock it again.
     */
    private val mutex = Mutex()

    val hasParentalGate by lazy {
        context.resources.getBoolean(R.bool.felis_app_has_parental_gate)
    }

    private val trackingAllowed = lazy {
        context.resources.getBoolean(R.bool.felis_third_party_analytics_logging)
    }

    private val listener = PreferenceChangeListener()

    /**
     * Wrapper for [sdk.config.StateListener] that will attempt to init tracking sdk after preferences have been
     * loaded from remote. If the tracking sdk is already initialized, it is updated instead.
     */
    private inner class PreferenceChangeListener : StateListener {
        override fun onStop() {
            if (!isInitialized) {
                LogUtils.getLogger().trace(MarkerFactory.getMarker("Analytics"), "Trying to init external tracker: $trackerId")
                tryInitTrackingSdk()
            }
        }

        override fun onStart() {
        }

        override fun onError() {
        }

        override fun onItemsLoaded(changedPreferences: ArrayList<*>) {
            if (isInitialized) {
                LogUtils.getLogger().trace(MarkerFactory.getMarker("Analytics"), "Preferences loaded from remote, updating external tracker: $trackerId")
                // Update takes the same lock so it never runs alongside init or a trackEvent call.
                scope.launch {
                    mutex.withLock {
                        updateTrackingSdk()
                    }
                }
            } else {
                LogUtils.getLogger().trace(MarkerFactory.getMarker("Analytics"), "Preferences loaded from remote, init external tracker: $trackerId")
                tryInitTrackingSdk()
            }
        }
    }

    /**
     * Sets current application [Context].
     */
    abstract fun setContext(context: Context)

    /**
     * Signals if the external sdk should be considered as already initialized.
     */
    abstract val isInitialized: Boolean

    /**
     * Initializes the analytics tracking SDK.
     */
    protected abstract suspend fun initTrackingSdk()

    /**
     * This method is invoked after the analytics tracking SDK has been successfully initialized, but preferences have changed.
     */
    abstract suspend fun updateTrackingSdk()

    /**
     * Checks with compliance whether the tracker may be initialized.
     */
    private suspend fun isInitializationAllowed(): Boolean {
        // The compliance check runs on defaultDispatcher, not on the dispatcher of the calling
        // coroutine.
        return withContext(defaultDispatcher) {
            compliance.complianceChecker.isPushNotificationAllowed(trackerId.name).allowed
        }
    }

    /**
     * Logs the event. Called from a coroutine while the tracker's lock is held.
     */
    protected abstract suspend fun trackEvent(event: AnalyticsEvent)

    /**
     * Initializes the tracking SDK if it isn't initialized yet and initialization is allowed.
     */
    fun tryInitTrackingSdk() {
        scope.launch {
            mutex.withLock {
                // Checked again under the lock because load, onStop and onItemsLoaded may each
                // queue an init attempt. Later attempts skip once isInitialized is true.
                if (!isInitialized) {
                    if (isInitializationAllowed()) {
                        LogUtils.getLogger().trace(MarkerFactory.getMarker("Analytics"), "Initializing external tracker: $trackerId")
                        initTrackingSdk()
                    }
                }
            }
        }
    }

    /**
     * Tracks event, only if event's event type is contained inside [trackedEventTypes]
     */
    fun logEvent(event: AnalyticsEvent) {
        // Nothing here waits for init, so trackEvent can run while the SDK is not initialized, for
        // example when compliance refused init.
        if (event.eventType in trackedEventTypes) {
            scope.launch {
                mutex.withLock {
                    trackEvent(event)
                }
            }
        }
    }

    override fun load(arg: Context) {
        // Context is set before the init coroutine is launched.
        setContext(arg)
        compliance.addListener(listener)
        LogUtils.getLogger().trace(MarkerFactory.getMarker("Analytics"), "Loading external tracker: $trackerId")
        tryInitTrackingSdk()
    }
}
