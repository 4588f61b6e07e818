package news

import ads.AdsModule
import analytics3.Analytics
import analytics4.AnalyticsEvent
import analytics6.AnalyticsCallback
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di3.SelsaNixCoordinatorFactory
import app.engine.EngineMessenger
import app.module.AppModule
import app.player.NewsVideoAdapter
import app.selsanix.SelsaNixBindingImpl
import com.ixtenix.coloring.R
import com.ixtenix.engine.EngineBinding
import com.ixtenix.promo.news.ui.viewpager.NewsViewPager
import dagger.internal.InstanceFactory
import felis.component.ServiceLocator
import java.io.ByteArrayOutputStream
import java.util.Collections
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The legacy promo news as MainActivityComponent builds it (SelsaNixCoordinatorFactory) behind the
 * engine's promo-news binding, with the ad SDK not started. The news comes with the remote config
 * from a local server reached through the stored base URL, which also serves the creative images
 * and records the click and impression requests.
 */
@RunWith(RobolectricTestRunner::class)
class PromoNewsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private val sent = Collections.synchronizedList(mutableListOf<String>())
    private val events = Collections.synchronizedList(mutableListOf<AnalyticsEvent>())
    private var engineResumes = 0
    private lateinit var controller: ActivityController<FragmentActivity>
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private val server: MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                requests += path
                return when {
                    path.startsWith("/img/") -> MockResponse().setBody(Buffer().write(png))
                    else -> MockResponse()
                }
            }
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    private fun creative(id: String) = JSONObject()
        .put("id", id).put("ts", 1_700_000_000_000L).put("bIU", "img/$id.png").put("bIP", "top")
        .put("iU", server.url("/imp?c=$id").toString()).put("cU", server.url("/click?c=$id").toString())
        .put("aU", "https://play.example/$id").put("btIU", "img/button-$id.png").put("gBIU", server.url("/button-imp?c=$id").toString())
        .put("bT", Base64.encodeToString("Play".toByteArray(), Base64.NO_WRAP)).put("bTy", "lime")

    /** The remote config with the news (short keys at its top level): two creatives, all precached, rolled right. */
    private fun config() = JSONObject().put("clientCountryCode", "SI").put("gts", 5)
        .put("cs", JSONArray(listOf(creative("a"), creative("b")))).put("pS", "all").put("mCP", 4).put("sP", "roll-right")

    /** Idles the main looper while the executors work, until [done] or [millis] have passed. */
    private fun await(millis: Long = 10_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        ShadowLooper.idleMainLooper()
    }

    /** The app with the local server as its backend, the promo-news binding of a created activity, and the news started. */
    private fun news(): Pair<FragmentActivity, SelsaNixBindingImpl> {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        // the stored base URL, set once the core preferences have run their migrations, on a
        // build the remote config cache knows (an upgrade clears the stored host)
        component.bannerProvider.get().serviceDiscovery.baseUrl
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putLong("versionCode", component.getEnvironmentInfo().appVersionCode).putLong("lastUpdate", System.currentTimeMillis()).commit()
        // the remote config with the news, as the last fetch cached it today
        runBlocking { component.storageCache.get().put("remoteConfig", config().toString()) }
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
        // the analytics deliver to the tracker's callback, as the app's tracker receives them
        (component.getAdConfig() as Analytics).start(object : AnalyticsCallback {
            override fun load(arg: Context) = Unit
            override fun logEvent(event: AnalyticsEvent) { events += event }
            override fun logEventIfActive(event: AnalyticsEvent) { events += event }
            override fun isGroupActive(groupId: String) = true
        }, emptyList())
        controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity = controller.get()
        val module = InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0))
        module.config.initInventory(false, false, emptyList())
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) { sent += "$methodName $data" }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        val engine = object : EngineBinding {
            override fun sendEngineMessage(receiver: String, messageName: String, payloadIn: String) = Unit
            override fun start() = Unit
            override fun stop() { engineResumes++ }
            override fun quitWithCustomAd() = false
            override fun showSettingsActivity() = Unit
        }
        val coordinator = SelsaNixCoordinatorFactory(InstanceFactory.create(activity), Provider { messenger }, InstanceFactory.create(engine), Provider { module.config })
        val binding = SelsaNixBindingImpl(messenger, coordinator.get(), module.config, CoroutineScope(Dispatchers.Unconfined))
        binding.initNews()
        // both news are ready once their creatives are precached; the manual one then has its button
        await { sent.toList().any { it.startsWith("SetTalbeVioReady true") } && events.toList().count { it.eventId == "show-ready" } == 2 }
        return activity to binding
    }

    private fun pager(): NewsViewPager = ShadowDialog.getLatestDialog().findViewById<NewsViewPager>(R.id.view_pager_news)!!

    @Test
    fun autoNewsOpensAPagerWhoseTapSendsTheClickAndOpensTheLinkAndWhoseCloseReturnsToTheGame() {
        val (activity, binding) = news()
        binding.openAutoNews()
        await { (pager().adapter as NewsVideoAdapter?)?.currentHolder != null && requests.toList().any { it.startsWith("/imp?c=") } }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val adapter = pager().adapter as NewsVideoAdapter
        val shown = adapter.currentHolder
        val id = shown.promoItem.creativeData.creativeId
        // the impression of the shown position is sent once, even when the page shows again
        adapter.setPrimaryItem(pager(), adapter.position, shown)
        shown.setVisible(true)
        await(500) { false }
        assertEquals(listOf("/imp?c=$id&cT=static"), requests.toList().filter { it.startsWith("/imp") })

        val now = SystemClock.uptimeMillis()
        shown.TapListener().onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        await { requests.toList().any { it.startsWith("/click") } }
        assertTrue(requests.toList().contains("/click?c=$id&cT=static"))
        assertEquals("https://play.example/$id", shadowOf(activity).nextStartedActivity.dataString)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_close)!!.performClick()
        await(500) { false }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("SetNewsClosed false", sent.last())
        assertEquals(1, engineResumes)
        assertEquals(com.ixtenix.felis.core.session.Session.Scene.Gameplay, ServiceLocator.session.scene)
    }

    @Test
    fun manualNewsRollsRightCountsItsOpensAndSendsItsButtonImage() {
        val (_, binding) = news()
        val prefs = app.getSharedPreferences("TalbeVioManager", Context.MODE_PRIVATE)
        // the button of the creative first in line: its cached image goes to the engine, its impression once
        val button = JSONObject(sent.toList().first { it.startsWith("UpdateTalbeVioButton") }.substringAfter(' ')).getString("img")
        assertTrue(button, button.contains("promocreatives"))
        await { requests.toList().any { it.startsWith("/button-imp") } }
        assertEquals(listOf("/button-imp?c=a"), requests.toList().filter { it.startsWith("/button-imp") })

        // the engine's first manual open initialises the legacy news; the next one opens it
        binding.openTalbeVio()
        binding.openTalbeVio()
        await { (pager().adapter as NewsVideoAdapter?)?.currentHolder != null }
        // creative positions count from 1
        assertEquals(1, prefs.getInt("TalbeVioManager.Context.OpenCount", 0))
        assertEquals(1, prefs.getInt("TalbeVioManager.Context.LastNextShownCreative.Position", -1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_close)!!.performClick()
        await { sent.last() == "SetNewsClosed true" }

        // rolled right: the next open starts after the last shown creative
        binding.openTalbeVio()
        await { (pager().adapter as NewsVideoAdapter?)?.currentHolder?.promoItem?.creativeData?.creativeId == "b" }
        assertEquals(2, prefs.getInt("TalbeVioManager.Context.OpenCount", 0))
        assertEquals(2, prefs.getInt("TalbeVioManager.Context.LastNextShownCreative.Position", -1))
    }

    @Test
    fun withNoInterstitialLoadedTheEngineHearsThatTheAutoNewsIsReady() {
        news()
        await { "SetNewsReady true" in sent }
        assertTrue(sent.toString(), "SetNewsReady true" in sent)
    }

    @Test
    fun thePromoEventsReachTheAnalytics() {
        val (_, binding) = news()
        fun main() = events.toList().filter { it.groupId == "promo-main" }.map { "${it.eventId} ${it.param1}" }
        assertTrue(main().toString(), main().containsAll(listOf("show-ready auto", "show-ready manual")))

        binding.openAutoNews()
        await { events.toList().any { it.eventId == "creative-show" } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_close)!!.performClick()
        await { events.toList().any { it.eventId == "close" } }
        assertTrue(main().toString(), main().containsAll(listOf("open auto", "creative-show auto", "close auto")))
        // the open event carries the news as JSON, and the pause of the app is a promo-unity event
        assertTrue(JSONObject(events.toList().first { it.eventId == "open" }.data!!).has("swpEnbld"))
        controller.start().resume().pause()
        await { events.toList().any { it.eventId == "app-pause" } }
        assertEquals("promo-unity", events.toList().first { it.eventId == "app-pause" }.groupId)
    }
}
