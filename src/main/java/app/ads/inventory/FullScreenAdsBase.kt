/*
 * Drives loading and showing of one full-screen ad unit across activity lifecycle, session,
 * network and ads-config events. setUp must run first: it fills the lateinit dependencies,
 * registers this as a lifecycle observer and starts observing the ads config. Every trigger
 * funnels into startLoading, which waits loadDelay on the default scope and then calls showAd on
 * the main dispatcher. The unit reports back through ShowAdAfterLoadCallback and ShowAdCallback,
 * which update AdTimestamps and invoke the callbacks stored by load and show. Timestamps are
 * shifted forward on resume by the time spent paused and are reset on a new session.
 */
package app.ads.inventory

import ads.AdsComponent
import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.analytics.EventLogger
import app.analytics.EventTrigger
import app.component2.AppComponentImpl
import app.device.EnvironmentInfo
import app.ads.AdShowController
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.domain.Ads
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import com.ixtenix.inventory.api.core.AdUnits
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class FullScreenAdsBase : FullScreenAdsComponent, DefaultLifecycleObserver,
    Session.SessionListener,
    ConnectivityObserver.OnNetworkAvailableListener {
    private data class LoadCallback(val onLoad: () -> Unit, val onFail: () -> Unit)
    private data class ShowCallback(
        val onShow: ((adId: String) -> Unit)?,
        val onClose: (adId: String, rewarded: Boolean) -> Unit,
        val onFail: (adId: String) -> Unit
    )

    /** Handed to the ad unit with a load; the unit reports the outcome through it. */
    inner class ShowAdAfterLoadCallback {
        fun onLoaded() = adLoaded()
        fun onLoadFailed() = adLoadFailed()
    }

    /** Handed to the ad unit with a show; the unit reports the outcome through it. */
    inner class ShowAdCallback {
        fun onShown(adUnits: AdUnits?, adProviderId: String, params: Map<String, String>) =
            adShown(adUnits, adProviderId, params)
        fun onDismissed(adProviderId: String, rewarded: Boolean) = adDismissed(adProviderId, rewarded)
        fun onShowFailed(adProviderId: String) = adShowFailed(adProviderId)
    }

    /**
     * Triggers that may always start a load; any other ButtonType loads only if the subclass lists
     * it in autoLoadEventSet.
     */
    private val loadEvents = setOf(
        ButtonType.OnLoadStart,
        ButtonType.OnNetworkAvailable,
        ButtonType.OnConfigurationAvailable
    )

    /**
     * Only load sets this, so startLoading does nothing until the first load call and reloads
     * freely after it.
     */
    private val loadCallback = AtomicReference<LoadCallback?>(null)
    /**
     * A newer show replaces these, so outcomes reported later reach only the latest caller's
     * callbacks.
     */
    private val showCallback = AtomicReference<ShowCallback?>(null)

    /**
     * Becomes true only after showAd has been called on the main dispatcher, and is cleared by the
     * unit's load outcome or by a new load call; while true, startLoading returns.
     */
    protected val isLoading = AtomicBoolean()
    /**
     * Pending delay-then-load job; cancelled on pause, on a new session and by a fresh load call.
     */
    private var loadJob: Job? = null

    protected val adTimestamps = AdTimestamps()

    lateinit var activity: Activity
    lateinit var config: Config
    lateinit var defaultScope: CoroutineScope
    lateinit var lifecycle: Lifecycle
    lateinit var session: Session
    lateinit var mainScope: CoroutineScope
    lateinit var mainDispatcher: CoroutineDispatcher
    lateinit var connectivityObserver: ConnectivityObserver
    lateinit var dataStore: EnvironmentInfo

    /**
     * Set by load when there is no network; the next network-available event clears it and retries
     * once.
     */
    protected var waitingForNetwork = false
    private var removeConfigObserver: (() -> Unit)? = null
    /**
     * A null unit counts as not available.
     */
    override suspend fun isAvailable() = adUnit?.isReady() == true

    /**
     * Milliseconds the load job waits before calling the unit; null ends that job without loading.
     */
    abstract val loadDelay: Long?

    abstract val remainingCooldown: Long
    /**
     * Taken from the settings provider in setUp; while null, load, show and startLoading return
     * early.
     */
    @JvmField
    var adUnit: AdShowController? = null

    /**
     * Latest ads config from the observer; startLoading waits until it is non-null.
     */
    @JvmField
    var ads: Ads? = null
    abstract val isAdsEnabled: Boolean

    /**
     * Empty by default, so OnResume, OnShowFinish, OnLoadFailed and OnNewSession start no load
     * unless a subclass lists them.
     */
    open val autoLoadEventSet = setOf<ButtonType>()

    final override fun onCreate(owner: LifecycleOwner) {
        session.addListener(this)
    }

    /**
     * OnNetworkAvailable is in loadEvents, so this retry passes the trigger filter.
     */
    final override fun onNetworkAvailable() {
        if (waitingForNetwork) {
            waitingForNetwork = false
            startLoading(ButtonType.OnNetworkAvailable)
        }
    }

    /**
     * sessionStart records the pause time for onResume; the network listener removed here is added
     * again in onResume.
     */
    final override fun onPause(owner: LifecycleOwner) {
        synchronized(this) {
            adTimestamps.sessionStart = currentTimeMillis()
            loadJob?.cancel()
            connectivityObserver.removeListener(this)
        }
    }

    override fun load(arg: Context) {}

    /**
     * A load already in flight is abandoned: isLoading is cleared and the job cancelled, so
     * startLoading is not blocked by it.
     */
    final override fun load(onLoad: () -> Unit, onFail: () -> Unit) {
        if (adUnit == null) return

        if (isLoading.getAndSet(false)) {
            loadJob?.cancel()
        }

        loadCallback.set(LoadCallback(onLoad, onFail))
        // Without network startLoading returns at once; this flag lets onNetworkAvailable retry.
        waitingForNetwork = !connectivityObserver.isNetworkAvailable()
        startLoading()
    }

    final override fun onDestroy(owner: LifecycleOwner) {
        session.removeListener(this)
        // Undoes the observeForever registration from setUp.
        removeConfigObserver?.invoke()
        removeConfigObserver = null
    }

    final override fun onStart(owner: LifecycleOwner) {}
    final override fun onStop(owner: LifecycleOwner) {}

    /**
     * This must run before any other member, since the lateinit properties throw until set. The
     * connectivity cast requires appComponent to be an AppComponentImpl.
     */
    final override fun setUp(component: AdsComponent) {
        activity = component.activityProvider.get()

        component.appComponent.let {
            config = it.getConfig()
            dataStore = it.getEnvironmentInfo()
            defaultScope = it.getIoScope()
            lifecycle = component.lifecycle
            session = it.getSession()
            mainScope = it.getMainScope()
            mainDispatcher = it.getMainDispatcher()
            connectivityObserver = (it as AppComponentImpl).connectivityObserver.get()
        }

        adUnit = component.settingsProvider.get()

        lifecycle.addObserver(this)
        val adsConfig = config.observeConfig(Config::getAds)
        val adsObserver = Observer<Ads?> {
            ads = it
            // Runs on every config emission; a null config is stored too and then blocks
            // startLoading.
            if (isAdsEnabled) startLoading(ButtonType.OnConfigurationAvailable)
        }
        adsConfig.observeForever(adsObserver)
        removeConfigObserver = { adsConfig.removeObserver(adsObserver) }

        // Reset timestamps
        adTimestamps.loadedAt = 0
        adTimestamps.shownAt = 0
        adTimestamps.failedAt = 0
        adTimestamps.sessionStart = 0
    }

    final override fun onResume(owner: LifecycleOwner) {
        val currentTime = currentTimeMillis()

        // Shift timestamps of earlier ad events by the time spent paused
        if (adTimestamps.sessionStart > 0L) {
            // Example: paused at 10_000 with loadedAt 4_000, resumed at 16_000: 4_000 lies in
            // 1..<10_000, so 6_000 is added and loadedAt becomes 10_000; a zero timestamp stays 0.
            adTimestamps.loadedAt += adTimestamps.sessionElapsed(adTimestamps.loadedAt, currentTime)
            adTimestamps.shownAt += adTimestamps.sessionElapsed(adTimestamps.shownAt, currentTime)
            adTimestamps.failedAt += adTimestamps.sessionElapsed(adTimestamps.failedAt, currentTime)
        }
        // OnResume is not in loadEvents, so this loads only if the subclass lists it.
        if (isAdsEnabled) startLoading(ButtonType.OnResume)
        connectivityObserver.addListener(this)
    }

    /**
     * Returns true before presentation; a later failure arrives through onFail, not as false.
     */
    final override fun show(onShow: ((adId: String) -> Unit)?, onClose: ((adId: String, rewarded: Boolean) -> Unit), onFail: ((adId: String) -> Unit)): Boolean {
        if (adUnit == null || remainingCooldown > 0) return false
        showCallback.set(ShowCallback(onShow, onClose, onFail))
        mainScope.launch(mainDispatcher) {
            adUnit?.presentAd(activity, ShowAdCallback())
        }
        return true
    }

    protected open fun onAdDismissed(dismissedAt: Long) {}
    abstract fun Session.onAdShown()

    private fun adDismissed(adProviderId: String, rewarded: Boolean) {
        val now = currentTimeMillis()
        // shownAt records the dismissal time, which onAdDismissed also receives before the
        // caller's onClose runs.
        adTimestamps.shownAt = now
        onAdDismissed(now)
        showCallback.get()?.onClose?.invoke(adProviderId, rewarded)
        if (isAdsEnabled) startLoading(ButtonType.OnShowFinish)
    }

    private fun adLoadFailed() {
        isLoading.set(false)
        adTimestamps.failedAt = currentTimeMillis()
        loadCallback.get()?.onFail?.invoke()
        // Retries regardless of isAdsEnabled, but only if autoLoadEventSet contains OnLoadFailed.
        startLoading(ButtonType.OnLoadFailed)
    }

    private fun adLoaded() {
        isLoading.set(false)
        adTimestamps.loadedAt = currentTimeMillis()
        loadCallback.get()?.onLoad?.invoke()
    }

    private fun adShowFailed(adProviderId: String) {
        showCallback.get()?.onFail?.invoke(adProviderId)
        // Timestamps stay untouched; the reload is not gated by isAdsEnabled.
        startLoading(ButtonType.OnShowFinish)
    }

    private fun adShown(adUnits: AdUnits?, adProviderId: String, params: Map<String, String>) {
        // The copy lets adProviderId be added without changing the caller's map.
        val eventParams = params.toMutableMap()
        eventParams["adProviderId"] = adProviderId
        // With adUnits or its type null, the event is named "full-screen ad shown".
        val adType = adUnits?.type?.id ?: "full-screen"
        EventLogger.log(adType + " ad shown", eventParams, EventTrigger.Manual)
        session.onAdShown()
        showCallback.get()?.onShow?.invoke(adProviderId)
    }

    /**
     * The checks run outside the lock and isLoading turns true only after the delayed main-thread
     * call, so several callers can pass them; the lock then allows only one job.
     */
    internal fun startLoading(event: ButtonType = ButtonType.OnLoadStart) {
        // Load only with callbacks, config, ad inventory and network in place and no load in progress
        if (loadCallback.get() == null || ads == null || adUnit == null || !connectivityObserver.isNetworkAvailable()) return
        // Example: OnResume with an empty autoLoadEventSet returns here; once listed, it proceeds
        // while isLoading is false.
        if ((!loadEvents.contains(event) && !autoLoadEventSet.contains(event)) || isLoading.get()) return

        synchronized(this) {
            // Under the lock, concurrent callers start at most one job, and only once the previous
            // one has completed or been cancelled (a cancelled job may still be completing).
            if (loadJob == null || !loadJob!!.isActive) {
                loadJob = defaultScope.launch {
                    // A unit without a delay (no config for it yet) does not load.
                    val loadDelay = this@FullScreenAdsBase.loadDelay ?: return@launch
                    // Cancelling loadJob during this delay prevents the unit call.
                    delay(loadDelay)
                    // Launched in mainScope, this is not a child of loadJob, so cancelling loadJob
                    // after the delay does not stop it.
                    mainScope.launch(mainDispatcher) {
                        adUnit?.showAd(activity, ShowAdAfterLoadCallback())
                        isLoading.set(true)
                    }
                }
            }
        }
    }

    final override fun onSessionEvent() {
        loadJob?.cancel()
        // Reset timestamps
        adTimestamps.loadedAt = 0
        adTimestamps.shownAt = 0
        adTimestamps.failedAt = 0
        adTimestamps.sessionStart = 0
        if (isAdsEnabled) startLoading(ButtonType.OnNewSession)
    }

    abstract fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit?
    abstract fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit?

    companion object {
        // Wall-clock milliseconds since the epoch, so device clock changes affect the timestamp
        // arithmetic.
        fun currentTimeMillis(): Long = Calendar.getInstance().timeInMillis

        // Clamps slotUnitA + slotUnitB - slotUnitC into the range 0..slotUnitB
        fun clampDelay(slotUnitA: Long, slotUnitB: Long, slotUnitC: Long) =
            (slotUnitB + slotUnitA - slotUnitC).coerceAtLeast(0).coerceAtMost(slotUnitB)
    }
}
