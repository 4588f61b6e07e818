package start

import ads.AdsModule
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Looper
import androidx.room.Room
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StoreStandIn
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase
import com.ixtenix.felis.core.notifications.local.LocalNotificationReceiver
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.ixtenix.inventory.navidad.O7AdsNavidad
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import splash.SplashActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityEngineTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started as the field is built, so each test instance has its own server on its own port;
     * tearDown shuts it down.
     */
    private val server = MockWebServer().apply { start() }

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }

    @After
    fun tearDown() {
        // Cleared so that a later test in the same sandbox gets plain contexts unless it sets the
        // property again.
        System.clearProperty("robolectric.createActivityContexts")
        server.shutdown()
    }

    /** The app's providers as the system creates them in a new process. */
    private fun startProviders(component: AppComponentImpl = AppComponentImpl(AppModule(), app, app)) {
        // Set before any provider is created so that the providers build on this graph; a test can
        // pass a graph it prepared first, as the reminder test does with its cached config.
        AppComponent.component = component
        // A fixed order written out here rather than read from the manifest as fullStart does,
        // with the androidx.startup provider last.
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
        Robolectric.buildContentProvider(androidx.startup.InitializationProvider::class.java).create()
    }

    /**
     * Tries up to 100 times, 50 ms apart (about 5 s), idling the main looper between tries, and
     * then fails through assertTrue if done is still false; unlike the top-level await it returns
     * no value.
     */
    private fun await(done: () -> Boolean) {
        for (i in 1..100) { if (done()) break; ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertTrue(done())
    }

    @Test
    fun theEngineCallsAStartedMainActivity() {
        startProviders()
        // Cleared after the providers are up, so only what the activity sends afterwards is
        // checked.
        UnityPlayer.messages.clear()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // app information and the query parameters, as JSON
        assertEquals(app.packageName, activity.getAppId())
        assertEquals(app.packageName, org.json.JSONObject(activity.getCommonQueryParams()).getString("aId"))
        // open URL follows the address's redirects off the main thread, then opens where it ends
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", server.url("/final")))
        server.enqueue(MockResponse())
        activity.openUrl(server.url("/page").toString())
        var opened: Intent? = null
        // Up to 50 tries 100 ms apart, since the redirect is followed off the main thread and the
        // start of the viewer arrives through the looper.
        for (i in 1..50) {
            ShadowLooper.idleMainLooper()
            opened = shadowOf(app).nextStartedActivity
            if (opened != null) break
            Thread.sleep(100)
        }
        assertEquals(server.url("/final").toString(), opened?.dataString)
        // messages wait until the engine says it is ready and the start-up flow has finished
        // (the loading screen's post-loading step calls onLifecycleReady), then reach the engine
        activity.engineMessenger.sendMessage("NativeInterface", "_AASEnabled", "false")
        activity.readyToReceiveMessages()
        // Readiness alone must not release the message: 200 ms later it is still held back.
        Thread.sleep(200)
        assertTrue(UnityPlayer.messages.none { it.method == "_AASEnabled" })
        // Ending the start-up flow is the second condition; only after it may the queued message
        // reach the engine.
        activity.getLoadingScreen().showPostLoadingDialog()
        for (i in 1..50) {
            if (UnityPlayer.messages.any { it.method == "_AASEnabled" }) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertTrue(UnityPlayer.Message("NativeInterface", "_AASEnabled", "false") in UnityPlayer.messages)
    }

    /**
     * Copies the list with toList before filtering, then gives the message values sent to method
     * in list order.
     */
    private fun engine(method: String) = UnityPlayer.messages.toList().filter { it.method == method }.map { it.message }

    private fun sdkOf(main: MainActivity) = InventoryRegistry.listeners.getOrCreate(main, InventoryFactory<AdsModule>(main, 0)).provider as O7AdsNavidad

    @Test
    fun theEngineShowsTheBannerInMainActivitysContainerAndHearsItsSize() {
        val main = engineReadyMainActivity(app)
        val sdk = sdkOf(main)
        main.getAdManager().isBannerAdVisible = true
        awaitMain { "showBanner" in sdk.requests.toList() }
        // a layout pass, as the SDK's banner view in the frame would cause
        main.findViewById<View>(R.id.felis_banner_view)!!.requestLayout()
        awaitMain { engine("_SetBannerAdWidth").isNotEmpty() }
        assertTrue(sdk.requests.toString(), "showBanner" in sdk.requests.toList())
        // The height is expected as "0" and the width as the banner view's laid-out width, both
        // reported once after the layout pass.
        assertEquals(listOf("0") to listOf(main.findViewById<View>(R.id.felis_banner_view)!!.width.toString()),
            engine("_SetBannerAdHeight") to engine("_SetBannerAdWidth"))
    }

    @Test
    fun aUserWhoOwnsAPurchaseGetsNoBannerAndTheEngineHearsAdsAreOff() {
        val main = engineReadyMainActivity(app)
        main.getAdManager().isBannerAdVisible = true
        assertTrue(main.getAdManager().isBannerAdVisible)
        // the store holds the user's purchase, which the engine's store data load finds
        StoreStandIn.products += ProductDetails("removeads", "inapp", ProductDetails.OneTimePurchaseOfferDetails("2.99 €", 2_990_000, "EUR"))
        // purchaseState 1 is Play Billing's purchased state, so the purchase counts as owned.
        StoreStandIn.purchases += Purchase("""{"productId":"removeads","purchaseToken":"p1","orderId":"GPA.p1","purchaseState":1}""", "sig")
        try {
            main.getPurchaseManagerWrapper().startLoadingStoreDataWithType("""[{"id":"removeads","t":1}]""")
            awaitMain { engine("_OnAdsEnabled").isNotEmpty() }
            // Asked for again after the purchase is found; the assertion below shows the ad
            // manager now keeps the banner off.
            main.getAdManager().isBannerAdVisible = true
            assertEquals(listOf("false"), engine("_OnAdsEnabled"))
            assertFalse(main.getAdManager().isBannerAdVisible)
        } finally { StoreStandIn.clear() }
    }

    @Test
    fun theEnginesOpenShowsTheDreamBubbleInMainActivitysContainer() {
        val main = engineReadyMainActivity(app)
        val sdk = sdkOf(main)
        main.getAdManager().ixbeVan.openIxbeVan()
        awaitMain { "showIxbeVan" in sdk.requests.toList() }
        assertTrue(sdk.requests.toString(), "showIxbeVan" in sdk.requests.toList())
    }

    @Test
    fun aRewardedAdTheSdkFillsAndRewardsReachesTheEngineWithTheReward() {
        // a later run, online, with the config (default ad timings) that an earlier run cached
        server.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404) }
        laterRunOnline(app, server)
        val component = AppComponent.component as AppComponentImpl
        component.getEnvironmentInfo()
        runBlocking { component.storageCache.get().put("remoteConfig", """{"clientCountryCode":"SI","gts":5}""") }
        val ads = engineReadyMainActivity(app).getAdManager()
        O7AdsNavidad.fillNextLoad = true
        O7AdsNavidad.nextShow = O7AdsNavidad.ShowEnd.REWARDED
        ads.loadRewardedAd()
        awaitMain { engine("_OnRewardedAdLoaded").isNotEmpty() }
        ads.showRewardedAd()
        awaitMain { engine("_OnRewardedAdClosed").isNotEmpty() }
        // The loaded message carries an empty string; the closed message carries JSON with the
        // result, the ad provider and the reward flag.
        assertEquals(listOf("") to listOf("{\"result\":\"success\",\"adProvider\":\"navidad\",\"reward\":true}"),
            engine("_OnRewardedAdLoaded") to engine("_OnRewardedAdClosed"))
    }

    @Test
    fun aReminderTappedWhileTheAppIsInTheBackgroundLogsItsClickOnce() {
        // Built here rather than in startProviders so the preferences and the cached config are
        // written before any provider starts.
        val component = AppComponentImpl(AppModule(), app, app)
        // the last config fetch, cached for this build: the notification events' group is active
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putLong("versionCode", component.getEnvironmentInfo().appVersionCode).putLong("lastUpdate", System.currentTimeMillis()).commit()
        runBlocking { component.storageCache.get().put("remoteConfig", """{"clientCountryCode":"SI","gts":5,"activeEventGroups":["notification"]}""") }
        startProviders(component)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // One reminder due a minute from now, without sound, which gives one scheduled alarm.
        main.get().setReminders("""[{"id":"r7","text":"Come back","fireTime":${System.currentTimeMillis() + 60_000},"playSound":false}]""")
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        await { alarms.scheduledAlarms.isNotEmpty() }
        // the app goes to the background, then the alarm fires and the reminder is shown
        main.pause().stop()
        // Advances the main looper's clock by one second, running what was posted for that span,
        // before the alarm is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The receiver is called directly with the saved intent of the single alarm's
        // PendingIntent instead of waiting out the minute.
        LocalNotificationReceiver().onReceive(app, shadowOf(alarms.scheduledAlarms.single().operation).savedIntent)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await { notifications.allNotifications.isNotEmpty() }

        // a tap opens the launcher, which hands its intent on to the game host
        val tapped = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tapped).setup().get()
        ShadowLooper.idleMainLooper()
        // The stopped MainActivity is restarted with the intent the splash screen started, as when
        // the system brings the existing activity forward.
        main.restart().newIntent(shadowOf(splash).nextStartedActivity).resume()
        // A further pause and resume checks that one tap is logged once, not again on each resume.
        main.pause().resume()

        // Opens the same felis.db file the app writes to, to read the stored analytics events.
        val db = Room.databaseBuilder(app, FelisDatabase::class.java, "felis.db").build()
        fun clicks() = runBlocking { db.analyticsEventsDao().getOldestEvents(100) }.filter { it.groupId == "notification" && it.eventId == "click" }
        await { clicks().isNotEmpty() }
        // Once the first click is stored, 300 ms more gives any second write time to land before
        // the count is checked.
        Thread.sleep(300)
        assertEquals(listOf("r7"), clicks().map { it.param1 })
        db.close()
    }

    @Test
    fun anOpenedFoldTurnsMainActivityToFullSensorAndFoldingToTheManifestsOrientation() {
        // the device's window layout: no fold feature while folded, a flat one once opened
        val fold = object : FoldingFeature {
            // A zero-height line across 800 px at y = 400, lying horizontally like the fold it
            // reports.
            override val bounds = Rect(0, 400, 800, 400)
            override val isSeparating = false
            override val occlusionType = FoldingFeature.OcclusionType.NONE
            override val orientation = FoldingFeature.Orientation.HORIZONTAL
            override val state = FoldingFeature.State.FLAT
        }
        // The window layout the test drives; an empty feature list stands for the folded device.
        val layout = MutableStateFlow(WindowLayoutInfo(emptyList()))
        // The decorator swaps the tracker for one whose windowLayoutInfo gives this flow for any
        // activity.
        WindowInfoTracker.overrideDecorator(object : WindowInfoTrackerDecorator {
            override fun decorate(tracker: WindowInfoTracker) = object : WindowInfoTracker {
                override fun windowLayoutInfo(activity: Activity) = layout
            }
        })
        try {
            startProviders()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Folded gives sensor landscape, opened flat gives full sensor, and folding again
            // restores sensor landscape.
            await { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
            layout.value = WindowLayoutInfo(listOf(fold))
            await { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR }
            layout.value = WindowLayoutInfo(emptyList())
            await { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        } finally {
            // Reset in finally so the decorator does not carry over into later tests.
            WindowInfoTracker.reset()
        }
    }
}
