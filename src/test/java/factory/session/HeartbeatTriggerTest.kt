/*
 * Starts the whole program under Robolectric against local HTTP servers and checks the heartbeat
 * call. It covers the SUCCESS or FAILURE logged for a 200 or a 404 answer, the retry of a failed
 * heartbeat at the next uid change, and one signed heartbeat per session. heartbeatAnswered routes
 * only the heartbeat path to the given answer, captures root java.util.logging records and
 * uncaught exceptions, and pumps the main looper until the heartbeat line appears. tearDown
 * restores the logger, the uncaught handler and the system property, and shuts down both servers.
 */
package factory.session

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import start.LocalBackend
import start.await
import start.fullStart
import start.laterRunOnline
import start.startProgram

@RunWith(RobolectricTestRunner::class)
class HeartbeatTriggerTest {

    /**
     * Started at construction, so the server has an address before laterRunOnline receives it.
     */
    private val server = MockWebServer().apply { start() }

    private val logged = CopyOnWriteArrayList<String>()
    /**
     * Exceptions thrown on any thread are collected here instead of ending the run, and
     * heartbeatAnswered asserts that none arrived.
     */
    private val uncaught = CopyOnWriteArrayList<Throwable>()
    private val log = object : Handler() {
        override fun publish(record: LogRecord) { logged += record.message }
        override fun flush() {}
        override fun close() {}
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        java.util.logging.Logger.getLogger("").apply { removeHandler(log); level = Level.INFO }
        Thread.setDefaultUncaughtExceptionHandler(null)
        server.shutdown()
        backend.server.shutdown()
    }

    /**
     * The program's start, which enables the heartbeat, with the backend (the local server) answering
     * the heartbeat with [answer]. Gives the heartbeat's result once logged.
     */
    private fun heartbeatAnswered(answer: MockResponse): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/rest/data/v3/heartbeat-event")) answer else MockResponse().setResponseCode(404)
        }
        // The root logger is lowered to FINE so records finer than INFO also reach the handler.
        // tearDown puts it back to INFO.
        java.util.logging.Logger.getLogger("").apply { addHandler(log); level = Level.FINE }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        System.setProperty("robolectric.createActivityContexts", "true")
        val app = ApplicationProvider.getApplicationContext<Application>()
        laterRunOnline(app, server)
        fullStart(app)
        // Polls for up to 10 seconds, idling the main looper every 20 ms so posted start-up work
        // runs. If the line never appears, first() below throws NoSuchElementException.
        val end = System.currentTimeMillis() + 10_000
        while (logged.none { it.startsWith("Calling heartbeat API: ") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf<Throwable>(), uncaught)
        return logged.first { it.startsWith("Calling heartbeat API: ") }
    }

    @Test
    fun aHeartbeatAnswered200Succeeds() = assertEquals("Calling heartbeat API: SUCCESS", heartbeatAnswered(MockResponse().setBody("{}")))

    @Test
    fun aHeartbeatAnswered404FailsAndTheProcessGoesOn() {
        assertEquals("Calling heartbeat API: FAILURE", heartbeatAnswered(MockResponse().setResponseCode(404)))
        // Not sent, so the session's heartbeat goes again at the next trigger, a uid change.
        Thread.sleep(300)
        val uid = (AppComponent.instance as AppComponentImpl).adManager.get()
        // Dispatchers.Unconfined runs setUid on this thread until its first suspension, so the
        // test needs no dispatcher of its own to drive.
        CoroutineScope(Dispatchers.Unconfined).launch { uid.setUid("felis-new") }
        await("a second heartbeat") { logged.filter { it == "Calling heartbeat API: FAILURE" }.getOrNull(1) }
    }

    /**
     * Answers with this config and records each request path. Its server is shut down in tearDown.
     */
    private val backend = LocalBackend("""{"clientCountryCode":"SI","gts":5}""")
    private val heartbeats = { backend.requests.filter { it.startsWith("/rest/data/v3/heartbeat-event?") } }

    /**
     * The program's start sends one signed heartbeat; a uid change in that session sends none, a
     * return after four minutes away (a new session) sends the next.
     */
    @Test
    @Config(instrumentedPackages = ["com.ixtenix.felis.core.session"])
    fun oneSignedHeartbeatPerSession() {
        // instrumentedPackages makes the session package read Robolectric's SystemClock. Setting
        // that clock to the wall time lets the later SystemClock.sleep move the time the session
        // code sees.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val main = startProgram(backend)
        assertTrue(await("a heartbeat") { heartbeats().singleOrNull() }.contains("?s="))

        val uid = (AppComponent.instance as AppComponentImpl).adManager.get()
        CoroutineScope(Dispatchers.Unconfined).launch { uid.setUid("felis-new") }
        await("the new uid") { uid.uid.takeIf { it == "felis-new" } }
        // About half a second of idling lets a heartbeat triggered by the uid change be sent, if
        // one would be, before the count is checked.
        repeat(25) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(1, heartbeats().size)

        main.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Advances the shadowed clock by 240 000 ms, which is four minutes, while the activity is
        // stopped. The resume that follows therefore begins a new session.
        SystemClock.sleep(240_000)
        main.start().resume()
        await("the next session's heartbeat") { heartbeats().getOrNull(1) }
    }
}
