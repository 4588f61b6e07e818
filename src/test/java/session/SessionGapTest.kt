package session

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.laterRunOnline

/** MainActivity's pause and resume around a gap: over three minutes a new session starts, under it the session goes on. */
@RunWith(RobolectricTestRunner::class)
// The session code reads System.currentTimeMillis, which Robolectric's clock serves in instrumented packages.
@Config(instrumentedPackages = ["com.ixtenix.felis.core.session"])
class SessionGapTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val events = CopyOnWriteArrayList<JSONObject>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path!!.substringBefore('?')) {
                "/rest/talkingFriends/v5" -> MockResponse().setBody("""{"clientCountryCode":"SI","activeEventGroups":["session-devel"],"firstInstall":true}""")
                "/rest/data/v3/events" -> JSONArray(request.body.readUtf8()).let { a -> (0 until a.length()).forEach { events += a.getJSONObject(it) }; MockResponse() }
                else -> MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    @Before
    fun setUp() {
        System.setProperty("robolectric.createActivityContexts", "true")
        laterRunOnline(app, server)
        // Robolectric's clock starts near zero; the device's wall clock reads today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        server.shutdown()
    }

    private fun <T> await(what: String, find: () -> T?): T {
        for (i in 1..400) {
            find()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        throw AssertionError("no $what in $events")
    }

    private fun awaitEvent(eventId: String, sid: Long) = await("$eventId of session $sid") {
        events.firstOrNull { it.getString("eid") == eventId && it.getLong("sid") == sid }
    }

    @Test
    fun aReturnAfterMoreThanThreeMinutesStartsTheNextSession() {
        val main = start.fullStart(app)
        val session = AppComponent.getInstance().getSession()
        val first = session.sessionId
        awaitEvent("new-session", first)
        // The backend tells of a first install: the first-run event follows the config.
        awaitEvent("first-run", first)
        // The config names the active event groups (time-summary's among them).
        start.loadedConfig()

        // Ten seconds of play (and the few milliseconds the lifecycle steps take), then four minutes in the background.
        SystemClock.sleep(10_000)
        main.pause().stop()
        // The process lifecycle's delayed pause runs, then the time away goes by.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        SystemClock.sleep(240_000)
        main.start().resume()
        val length = awaitEvent("new-session", first + 1).getLong("res")
        assertTrue(length in 10_000L..11_000L)
        val summary = JSONObject(awaitEvent("time-summary", first + 1).getString("data"))
        // All of it was gameplay, the scene MainActivity enters.
        assertEquals(listOf(length, length), listOf(summary.getLong("session"), summary.getLong("gameplay")))
        // The return is a hot start, with the four minutes away in seconds.
        assertEquals(240L, awaitEvent("hot-start", first + 1).getLong("p4"))

        // A minute in the background: the same session goes on.
        main.pause().stop()
        SystemClock.sleep(60_000)
        main.start().resume()
        assertEquals(first + 1, session.sessionId)
    }

    @Test
    fun aLaterRunWithItsConfigCachedLogsAColdStartAtOnce() {
        val backend = start.LocalBackend("""{"activeEventGroups":["session-devel"]}""")
        start.startProgram(backend)
        start.loadedConfig()
        // The next run resumes before its config is fetched: the cached one names the active groups.
        start.startProgram(backend)
        backend.event("session-devel/cold-start")
        backend.server.shutdown()
    }
}
