package lornetia

import activity.factory.SplashAds
import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The start-up splash ad: loaded while the game starts, shown once loading is done. Paid users get
 * none. The activity, config, session and China flag are passed as the component builds it; the
 * splash unit itself marks the session scene when it is shown.
 */
class LorneTiaAds(
    activity: FragmentActivity,
    private val splashAds: SplashAds,
    private val billing: Billing,
    private val config: Config,
    session: Session,
    private val dispatcher: CoroutineDispatcher,
    isChina: Boolean,
) {
    /** Where the load and the show run. */
    val coroutineContext: CoroutineContext get() = dispatcher

    /** The pending splash load, completed when the ad loads or fails to load; null when none is pending. */
    var splashDeferred: CompletableDeferred<Unit>? = null

    /**
     * Asks for the splash ad, then suspends until it has loaded or failed to load, at most the
     * config's splash load wait time. Without a loaded config or wait time the start does not wait.
     */
    suspend fun loadSplashAd() {
        if (billing.isPaidUser()) return
        val deferred = CompletableDeferred<Unit>().also { splashDeferred = it }
        val done = { outcome: String ->
            LorneTiaLog.log(outcome)
            splashDeferred?.complete(Unit)
            splashDeferred = null
        }
        splashAds.load({ done("Splash ad loaded") }, { done("Splash ad load fail") })
        val waitTime = config.getAds()?.splash?.loadWaitTime ?: return
        withTimeoutOrNull(waitTime) { deferred.await() }
    }

    /** Shows the loaded splash ad and suspends until it closes; returns at once when none is ready. */
    suspend fun showSplashAd() {
        if (billing.isPaidUser() || !splashAds.isAvailable()) return
        suspendCancellableCoroutine<Unit> { cont ->
            val done = { if (cont.isActive) cont.resume(Unit) }
            if (!splashAds.show({}, { _, _ -> done() }, { done() })) done()
        }
    }
}
