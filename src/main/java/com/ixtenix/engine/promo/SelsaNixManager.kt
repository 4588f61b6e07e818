/*
 * Connects a NewsPlugin to the engine. Android lifecycle events are forwarded to the plugin, and
 * the plugin's callbacks become string messages sent through EngineMessenger to "SelsaNixPlugin".
 * Engine-initiated commands such as initNews or openTalbeVio run on the UI thread. The constructor
 * wires the plugin's listener, callbacks and activity and registers it with the session. It also
 * subscribes a forever observer to config, which onDestroy removes. The isOpening flag is set when
 * news or TalbeVio opens; the first of onEvent or onClose to clear it calls engineBinding.stop().
 */
package com.ixtenix.engine.promo

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ads.inventory.AdInventory
import analytics4.AnalyticsEvent
import app.promo.news.SelsaNixController
import com.ixtenix.engine.EngineBinding
import com.ixtenix.felis.core.config.Config
import app.concurrent.ConfigCompat
import app.lazy.LogUtils as Logging
import talbevio.TalbeVioPlugin
import app.engine.EngineMessenger
import news.AbstractNewsManager
import news.NewsData
import news.NewsPlugin
import news.PromoEventListener
import news.NewsListener
import app.selsanix.LegacySelsaNixBinding
import org.slf4j.MarkerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import felis.component.ServiceLocator
import app.util.getPackageInfoCompat
import usersupport.ConfigChangeHandler
import violation.ViolationListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lifecycle handlers run only once this object is added as an observer to a Lifecycle.
 */
open class SelsaNixManager(
    private val activity: FragmentActivity,
    private val engineMessenger: EngineMessenger,
    private val engineBinding: EngineBinding,
    config: Config,
    private val ads: AdInventory,
    private val scope: CoroutineScope
) : LegacySelsaNixBinding, PromoEventListener, DefaultLifecycleObserver {

    internal val newsPlugin = NewsPlugin()
    /**
     * This is set when auto or manual news opens. It is cleared by compareAndSet in onEvent or
     * onClose, so the engine is resumed (stop) at most once per open.
     */
    private val isOpening = AtomicBoolean(false)
    /**
     * Holds the cleanup for the forever observer; it is nulled after use, so a second onDestroy
     * does nothing.
     */
    private var removeConfigObserver: (() -> Unit)? = null

    init {
        // Inside apply, this is newsPlugin, so NewsListener and the session listener receive the
        // plugin, while this@SelsaNixManager hands over the manager and its activity.
        newsPlugin.apply {
            listener = NewsListener(this)
            callbacks = this@SelsaNixManager
            this.activity = this@SelsaNixManager.activity
            isStarted = false
            ServiceLocator.session.addListener(this)
        }

        val liveData = config.observeConfig { it.getVideoGallery() }
        // observeForever has no lifecycle owner, so every later config update keeps reaching
        // newsPlugin until onDestroy removes the observer.
        val configObserver = Observer(ConfigChangeHandler(1, this)::invoke)
        liveData.observeForever(configObserver)
        removeConfigObserver = { liveData.removeObserver(configObserver) }
    }

    private fun setNewsReady(ready: Boolean) {
        // The flag travels as the string "true" or "false", like every payload sent to the engine.
        engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", ready.toString())
    }

    override fun onCreate(owner: LifecycleOwner) {
        // no-op
    }

    override fun onStart(owner: LifecycleOwner) {
        // no-op
    }

    override fun onResume(owner: LifecycleOwner) {
        // isStarted is forced false in init, so no app-resume event is logged until the plugin
        // reports itself started.
        if (newsPlugin.isStarted) {
            ServiceLocator.analytics.logEvent(
                AnalyticsEvent(
                    groupId = "promo-unity",
                    eventId = "app-resume",
                    elapsedTime = ConfigCompat.getTimeStamp()
                )
            )
        }
        // A page whose data has closeOnClick while its host is pending gets closed. A swipeable
        // page whose current promo was tapped advances its footer pager by one, for example from
        // item 2 to 3. The tap is then cleared so the next resume does not advance again.
        newsPlugin.newsPage?.let {
            val talbeVio = it.adState.data as NewsData?
            if (talbeVio != null && talbeVio.closeOnClick && it.host.pending) {
                it.close()
            }
            if (talbeVio != null && talbeVio.swipingEnabled && it.currentPromo?.tapped == true) {
                it.footerPager!!.currentItem = it.footerPager!!.currentItem + 1
                it.currentPromo!!.tapped = false
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // The flag is false here and true in onStop; that is the only difference between the two
        // handlers.
        newsPlugin.handlePause(false)
    }

    override fun onStop(owner: LifecycleOwner) {
        newsPlugin.handlePause(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        removeConfigObserver?.invoke()
        removeConfigObserver = null
    }

    override fun onAction(placement: String?) {
        Logging.getLogger()

        val obj = JSONObject()

        try {
            // A null placement sends an empty img together with SetTalbeVioReady "false". Any
            // other value, even empty, yields "true"; for example, "home" sends {"img":"home"}
            // followed by "true".
            val data = placement ?: ""
            obj.put("img", data)
            val news = obj.toString()

            engineMessenger.sendMessage("SelsaNixPlugin", "UpdateTalbeVioButton", news)
            engineMessenger.sendMessage("SelsaNixPlugin", "SetTalbeVioReady", if (placement != null) "true" else "false")
        } catch (e: JSONException) {
            Logging.getLogger()
        }
    }

    override fun onEvent(newsManager: AbstractNewsManager) {
        var isOurAd = false
        // Only TalbeVioPlugin or ViolationListener sources report "true" in SetNewsClosed.
        if (newsManager is TalbeVioPlugin || newsManager is ViolationListener) {
            isOurAd = true
        }

        Logging.getLogger()

        Logging.getLogger()
        // compareAndSet lets only the first of onEvent or onClose after an open stop the engine;
        // the other finds false and skips it.
        if (isOpening.compareAndSet(true, false)) {
            engineBinding.stop()
        }

        // SetNewsClosed is sent even when no open was pending.
        engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsClosed", isOurAd.toString())
    }

    fun sendSceneEvent() {
        newsPlugin.sendSceneEvent()
    }

    override fun onClose() {
        Logging.getLogger()
        if (isOpening.compareAndSet(true, false)) {
            engineBinding.stop()
        }

        // Sent on every close, whether or not an open was pending.
        engineMessenger.sendMessage("SelsaNixPlugin", "_NativeDialogCancelled", "")
    }

    override fun onUrl(placementData: String) {
        Logging.getLogger()

        engineMessenger.sendMessage("SelsaNixPlugin", "SetTalbeVioReadyForPlacements", placementData)
    }

    override fun onAutoNewsReady(visible: Boolean) {

        // Readiness is reported only after the ad check in scope, and never if the scope is
        // cancelled first.
        scope.launch {
            val interstitial = ads.getSessionInterstitialAd()
            val shown = interstitial?.isAvailable() == true
            // SetNewsReady is sent only when no interstitial is returned or it reports
            // unavailable; otherwise the engine hears nothing.
            if (!shown) {
                setNewsReady(visible)
            }
        }
    }

    override fun initNews() {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise; every
        // plugin command below goes through it.
        activity.runOnUiThread {
            newsPlugin.start()
        }
    }

    override fun openAutoNews() {
        Logging.getLogger()

        activity.runOnUiThread {
            // The flag is set before opening, so a close callback fired during openCurrentNews
            // still finds it true.
            isOpening.set(true)
            newsPlugin.openCurrentNews()
        }
    }

    override fun openTalbeVio() {
        activity.runOnUiThread {
            isOpening.set(true)
            newsPlugin.openCurrentTalbeVio()
        }
    }

    override fun openTalbeVioOnPlacement(placement: String) {
        Logging.getLogger()

        activity.runOnUiThread {
            // This leaves isOpening untouched, so closing this page stops the engine only if an
            // earlier open is still pending.
            newsPlugin.openTalbeVioOnPlacement(placement)
        }
    }

    override fun closeNews() {
        activity.runOnUiThread {
            newsPlugin.closeNews()
        }
    }

    override fun onBackPressed() {
        activity.runOnUiThread {
            newsPlugin.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val newsPage = newsPlugin.newsPage
        // Without an open page, configuration changes are ignored.
        if (newsPage != null) {
            val context = newsPage.fragment
            val packageManager = context.packageManager
            var activityInfo: ActivityInfo? = null
            // The manifest's activities are scanned for the first entry named like the page's
            // fragment class; with no match, the orientation falls back to unspecified.
            val activities = packageManager.getPackageInfoCompat(context.packageName, PackageManager.GET_ACTIVITIES).activities
            if (activities != null) {
                var i = 0
                val count = activities.size
                while (i < count) {
                    val ai = activities[i]
                    if (ai?.name == context.javaClass.name) {
                        activityInfo = ai
                        break
                    }
                    ++i
                }
            }
            val orientation = activityInfo?.screenOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            // Rotation is true when the declared orientation and the device orientation disagree.
            // For example, SENSOR_PORTRAIT with ORIENTATION_LANDSCAPE gives true, while an
            // unspecified declaration always gives false.
            if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newsPage.setRotated(true)
            } else {
                newsPage.setRotated((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            }
        }
    }

    companion object {
        /**
         * The slf4j marker carries the class name.
         */
        private val marker = MarkerFactory.getMarker("SelsaNixManager")
    }
}
