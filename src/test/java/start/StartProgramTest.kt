package start

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.unity3d.player.UnityPlayer
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the program as the system would: the manifest's content providers in their order, then
 * the launcher activity and the activity it starts next, printing each step and each request that
 * reached the backend (a local server, stored as the backend host by an earlier run).
 * Run alone with `mvn -B -o test -Dtest=StartProgramTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgramTest {

    private fun step(text: String) = println("[start] $text")

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    private val requests = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.substringBefore('?')
                requests += path
                step("backend ${request.method} $path")
                return when (path) {
                    "/rest/talkingFriends/v5" -> MockResponse().setBody("""{"clientCountryCode":"SI","gts":5}""")
                    "/rest/compliance/v1/evaluate" -> MockResponse().setBody("""{"aR":"ROTW"}""")
                    "/rest/data/v3/heartbeat-event" -> MockResponse().setBody("{}")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        start()
    }

    private fun classOrNull(name: String) = runCatching { Class.forName(name) }.getOrNull()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        UnityPlayer.messages.clear()
        val pm = app.packageManager
        val providers = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Android creates providers by descending initOrder, then in manifest order.
        val ordered = providers.withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).map { it.value }
        assertEquals(
            listOf("ErrorReportingInitProvider", "FelisBillingInitProvider", "FelisInitProvider"),
            ordered.take(3).map { it.name.substringAfterLast('.') }
        )
        laterRunOnline(app, server)
        for (info in ordered) {
            val cls = classOrNull(info.name)
            if (cls == null) {
                step("provider ${info.name}: not in the build yet, skipped")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val created = runCatching { Robolectric.buildContentProvider(cls as Class<ContentProvider>).create(info) }
            val missing = created.exceptionOrNull()?.message.orEmpty()
            if (missing.endsWith("is not in the build yet")) {
                // A binding of the app graph whose class is not in the build yet: the start stops here.
                step("provider ${info.name}: stopped in onCreate: $missing")
                return
            }
            created.getOrThrow()
            step("provider ${info.name}: created")
        }

        // Hook: the launcher (splash) and MainActivity start here once they are in the build.
        var intent = pm.getLaunchIntentForPackage(app.packageName)
        if (intent == null) step("no launcher activity in the manifest yet")
        var started: android.app.Activity? = null
        while (intent != null) {
            val cls = classOrNull(intent.component!!.className)
            if (cls == null) {
                step("activity ${intent.component!!.className}: not in the build yet, stopped")
                break
            }
            @Suppress("UNCHECKED_CAST")
            started = Robolectric.buildActivity(cls as Class<android.app.Activity>, intent).setup().get()
            step("activity ${cls.name}: started")
            intent = shadowOf(app).nextStartedActivity
        }
        // The engine, as it does once its own loading is done: it says it is ready, then asks for the
        // post-loading dialog; the start-up flow's end lets the queued messages through.
        val main = started as com.ixtenix.felis.MainActivity
        // The process lifecycle follows the activity in front.
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        main.readyToReceiveMessages()
        Thread.sleep(200)
        val expected = listOf("_OnDisplayObstructionsInfoChange", "_OnPostLoadingDialogClosed")
        assertTrue(UnityPlayer.messages.none { it.method in expected })
        main.getLoadingScreen().showPostLoadingDialog()
        for (i in 1..50) {
            if (UnityPlayer.messages.toList().map { it.method }.containsAll(expected)) break
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertEquals(expected.toSet(), UnityPlayer.messages.toList().map { it.method }.filter { it in expected }.toSet())
        // The start-up flow did not wait for a splash ad (the config gives no wait time).
        assertTrue(com.bugsnag.android.Bugsnag.getClient().breadcrumbs.any { it.message == "[LorneTia] onStart() completed" })
        // In the foreground the compliance state is evaluated and one heartbeat is sent.
        val evaluate = "/rest/compliance/v1/evaluate"
        val heartbeat = "/rest/data/v3/heartbeat-event"
        for (i in 1..100) { if (evaluate in requests && heartbeat in requests) break; org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        assertEquals(1, requests.count { it == evaluate })
        assertEquals(1, requests.count { it == heartbeat })
        UnityPlayer.messages.forEach { step("engine message ${it.gameObject}.${it.method}(${it.message})") }
        UnityPlayer.messages.clear()
        // The network goes and comes back: the engine hears both.
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        android.os.SystemClock.sleep(20_000) // the network state is cached for 20 s of uptime
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        val reachability = { UnityPlayer.messages.toList().filter { it.method == "_OnInternetReachabilityChange" }.map { it.message } }
        for (i in 1..60) { if (reachability() == listOf("false")) break; org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        assertEquals(listOf("false"), reachability())
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(manager).setNetworkCapabilities(network, online)
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        for (i in 1..30) { if (reachability().size == 2) break; org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        assertEquals(listOf("false", "true"), reachability())
        UnityPlayer.messages.forEach { step("engine message ${it.gameObject}.${it.method}(${it.message})") }
    }
}
