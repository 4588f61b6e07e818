package start

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
}
