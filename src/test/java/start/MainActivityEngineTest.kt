package start

import ads.AdsModule
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.ixtenix.inventory.navidad.O7AdsNavidad
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityEngineTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer().apply { start() }

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        server.shutdown()
    }

    @Test
    fun theEngineCallsAStartedMainActivity() {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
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
        Thread.sleep(200)
        assertTrue(UnityPlayer.messages.none { it.method == "_AASEnabled" })
        activity.getLoadingScreen().showPostLoadingDialog()
        for (i in 1..50) {
            if (UnityPlayer.messages.any { it.method == "_AASEnabled" }) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertTrue(UnityPlayer.Message("NativeInterface", "_AASEnabled", "false") in UnityPlayer.messages)
    }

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
        assertEquals(listOf("0") to listOf(main.findViewById<View>(R.id.felis_banner_view)!!.width.toString()),
            engine("_SetBannerAdHeight") to engine("_SetBannerAdWidth"))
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
        assertEquals(listOf("") to listOf("{\"result\":\"success\",\"adProvider\":\"navidad\",\"reward\":true}"),
            engine("_OnRewardedAdLoaded") to engine("_OnRewardedAdClosed"))
    }
}
