package news

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.di3.SelsaNixCoordinatorFactory
import app.player.NewsVideoAdapter
import app.selsanix.LegacySelsaNixBinding
import com.ixtenix.coloring.R
import com.ixtenix.engine.EngineBinding
import com.ixtenix.felis.MainActivity
import com.ixtenix.promo.news.ui.viewpager.NewsViewPager
import com.unity3d.player.UnityPlayer
import dagger.internal.InstanceFactory
import felis.component.ServiceLocator
import java.io.ByteArrayOutputStream
import javax.inject.Provider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.LocalBackend
import start.await
import start.awaitMain
import start.startedMainActivity

/**
 * The legacy promo news as MainActivityComponent builds it (SelsaNixCoordinatorFactory) over a started
 * MainActivity (its messenger to the engine stand-in, the activity as the engine binding, its ad
 * inventory); the activity's own news binding would take the started ad SDK's path, so the engine's
 * calls go to the legacy news itself. The news comes with the remote config from the local backend, which also
 * serves the creative images and records the click and impression requests and the uploaded events.
 */
@RunWith(RobolectricTestRunner::class)
class PromoNewsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private val backend: LocalBackend = LocalBackend("", listOf("/imp", "/click", "/button-imp").associateWith { "" }).apply {
        val answer = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path!!.startsWith("/img/") -> MockResponse().setBody(Buffer().write(png))
                request.path!!.startsWith("/rest/talkingFriends/v5") -> MockResponse().setBody(config().toString())
                else -> answer.dispatch(request)
            }
        }
    }

    // Activities get real activity contexts, which (as on a device) carry a display.
    init { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun stop() { System.clearProperty("robolectric.createActivityContexts"); backend.server.shutdown() }

    private fun creative(id: String) = JSONObject()
        .put("id", id).put("ts", 1_700_000_000_000L).put("bIU", "img/$id.png").put("bIP", "top")
        .put("iU", backend.server.url("/imp?c=$id").toString()).put("cU", backend.server.url("/click?c=$id").toString())
        .put("aU", "https://play.example/$id").put("btIU", "img/button-$id.png").put("gBIU", backend.server.url("/button-imp?c=$id").toString())
        .put("bT", Base64.encodeToString("Play".toByteArray(), Base64.NO_WRAP)).put("bTy", "lime")

    /** The remote config with the news (short keys at its top level): two creatives, all precached, rolled right. */
    private fun config() = JSONObject().put("clientCountryCode", "SI").put("gts", 5).put("activeEventGroups", JSONArray(listOf("promo-main", "promo-unity")))
        .put("cs", JSONArray(listOf(creative("a"), creative("b")))).put("pS", "all").put("mCP", 4).put("sP", "roll-right")

    private fun sent() = UnityPlayer.messages.toList().filter { it.gameObject == "SelsaNixPlugin" }.map { "${it.method} ${it.message}" }
    private fun requests(prefix: String) = backend.requests.filter { it.startsWith(prefix) }

    /** A started MainActivity with the config loaded, and the legacy news built over it and started. */
    private fun news(): Pair<MainActivity, LegacySelsaNixBinding> {
        val main = startedMainActivity(backend.server)
        start.loadedConfig()
        val news = SelsaNixCoordinatorFactory(InstanceFactory.create(main), Provider { main.engineMessenger },
            InstanceFactory.create<EngineBinding>(main), Provider { main.sdkBinding }).get()
        news.initNews()
        // both news are ready once their creatives are precached; the manual one then has its button
        awaitMain { "SetTalbeVioReady true" in sent() && "SetNewsReady true" in sent() }
        return main to news
    }

    private fun pager(): NewsViewPager = ShadowDialog.getLatestDialog().findViewById<NewsViewPager>(R.id.view_pager_news)!!

    @Test
    fun autoNewsIsReadyWithNoInterstitialOpensAPagerWhoseTapSendsTheClickAndWhoseCloseReturnsToTheGame() {
        val (main, news) = news()
        // no interstitial is loaded, so the engine hears that the auto news is ready
        assertTrue(sent().toString(), "SetNewsReady true" in sent())
        backend.event("promo-main/show-ready") { it.optString("p1") == "auto" }
        backend.event("promo-main/show-ready") { it.optString("p1") == "manual" }
        val player = main.findViewById<ViewGroup>(android.R.id.content)!!.children.filterIsInstance<UnityPlayer>().single()
        // the engine pauses as it opens the news
        main.pauseEngine()
        news.openAutoNews()
        awaitMain { (pager().adapter as NewsVideoAdapter?)?.currentHolder != null && requests("/imp?c=").isNotEmpty() }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val adapter = pager().adapter as NewsVideoAdapter
        val shown = adapter.currentHolder
        val id = shown.promoItem.creativeData.creativeId
        // the impression of the shown position is sent once, even when the page shows again
        adapter.setPrimaryItem(pager(), adapter.position, shown)
        shown.setVisible(true)
        assertTrue(JSONObject(backend.event("promo-main/open") { it.optString("p1") == "auto" }.getString("data")).has("swpEnbld"))
        backend.event("promo-main/creative-show") { it.optString("p1") == "auto" }

        val now = SystemClock.uptimeMillis()
        shown.TapListener().onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        awaitMain { requests("/click").isNotEmpty() }
        assertEquals(listOf("/click?c=$id&cT=static"), requests("/click"))
        assertEquals(listOf("/imp?c=$id&cT=static"), requests("/imp"))
        assertEquals("https://play.example/$id", shadowOf(main).nextStartedActivity.dataString)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_close)!!.performClick()
        awaitMain { sent().last() == "SetNewsClosed false" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("SetNewsClosed false", sent().last())
        assertFalse(player.isPaused)
        assertEquals(com.ixtenix.felis.core.session.Session.Scene.Gameplay, ServiceLocator.session.scene)
        backend.event("promo-main/close") { it.optString("p1") == "auto" }
        // the pause of the app is a promo-unity event
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        backend.event("promo-unity/app-pause")
    }

    @Test
    fun manualNewsRollsRightCountsItsOpensAndSendsItsButtonImage() {
        val (_, news) = news()
        val prefs = app.getSharedPreferences("TalbeVioManager", Context.MODE_PRIVATE)
        // the button of the creative first in line: its cached image goes to the engine, its impression once
        val button = JSONObject(sent().first { it.startsWith("UpdateTalbeVioButton") }.substringAfter(' ')).getString("img")
        assertTrue(button, button.contains("promocreatives"))
        awaitMain { requests("/button-imp").isNotEmpty() }
        assertEquals(listOf("/button-imp?c=a"), requests("/button-imp"))

        news.openTalbeVio()
        awaitMain { (pager().adapter as NewsVideoAdapter?)?.currentHolder != null }
        // creative positions count from 1
        assertEquals(1, prefs.getInt("TalbeVioManager.Context.OpenCount", 0))
        assertEquals(1, prefs.getInt("TalbeVioManager.Context.LastNextShownCreative.Position", -1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_close)!!.performClick()
        awaitMain { sent().last() == "SetNewsClosed true" }

        // rolled right: the next open starts after the last shown creative
        news.openTalbeVio()
        awaitMain { (pager().adapter as NewsVideoAdapter?)?.currentHolder?.promoItem?.creativeData?.creativeId == "b" }
        assertEquals(2, prefs.getInt("TalbeVioManager.Context.OpenCount", 0))
        assertEquals(2, prefs.getInt("TalbeVioManager.Context.LastNextShownCreative.Position", -1))
    }
}
