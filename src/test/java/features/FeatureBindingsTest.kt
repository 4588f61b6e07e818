/*
 * Covers several program bindings, one test each. They are the SHA-1 signer, the talkback
 * binding's forwarding to a microphone source, fold-driven orientation, volume logging through
 * analytics events, immersive system bars, and opening URLs. Most tests start MainActivity against
 * a MockWebServer with activity contexts enabled, calling startedMainActivity with open set to
 * false. The fake helper builds interface instances from a java.lang.reflect.Proxy.
 */
package features

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponentImpl
import app.largescreen.FoldState
import app.links.openUrl
import app.largescreen.FoldStateProvider
import app.module.AppModule
import app.signature.SignatureMagic
import audio.MicrophoneSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import largescreen.ActivityLifecycleOrientationResolverFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.junit.Before
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import start.awaitMain
import start.startedMainActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.security.MessageDigest

/** An interface instance whose calls go to [handler] by method name; unhandled calls return null. */
private inline fun <reified T> fake(crossinline handler: (String, Array<Any?>?) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        handler(m.name, args)
    } as T

/**
 * Broadcast by the test after it changes the music volume, so the program's receiver sees the
 * change.
 */
private const val VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION"

@RunWith(RobolectricTestRunner::class)
class FeatureBindingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    /**
     * Lower-case hex of the SHA-1 digest of the string's bytes, with two digits per byte and 40 in
     * all.
     */
    private fun sha1(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signsUidTimestampAndTheTypesMagicInThatOrder() {
        // the signer the app component gives the networking and query-parameter code
        val provider = AppComponentImpl(AppModule(), context as Application, context).ipSource.get()

        val magic = context.getString(com.ixtenix.coloring.R.string.felis_legacy_signature_magic_event)
        // The signed input is uid, then the timestamp in decimal, then the type's magic. For uid-1
        // and 42 it begins "uid-142", followed by the event magic string.
        assertEquals(sha1("uid-1" + 42L + magic), provider.sign(SignatureMagic.EventSignatureMagic, "uid-1", 42L))
        // A custom magic supplies its own text, so u, 7 and "own" give the input "u7own".
        assertEquals(sha1("u" + 7L + "own"), provider.sign(SignatureMagic.CustomSignatureMagic("own"), "u", 7L))
    }

    @Test
    fun talkbackPassesThroughToTheMicrophoneAndFallsBackWithoutOne() {
        // Names of every call made on the proxy. They are read under synchronized and with
        // awaitMain, because acquireMicrophone and pause may be recorded after the binding call
        // returns.
        val calls = mutableListOf<String>()
        // no microphone source is bundled: a stand-in for one
        val mic = fake<MicrophoneSource> { name, _ ->
            calls += name
            // Answers the three getters. Any other call, such as acquireMicrophone or pause,
            // returns null.
            when (name) {
                "getMicrophoneSampleRate" -> 16000
                "isMicrophoneAcquired" -> true
                "resetBuffer" -> true
                else -> null
            }
        }
        val binding = talkback.FelisTalkbackBinding(mic)
        binding.acquireMicrophone()
        binding.pause()

        assertEquals(16000, binding.microphoneSampleRate)
        assertTrue(binding.isMicrophoneAcquired)
        assertTrue(binding.resetBuffer())
        awaitMain { synchronized(calls) { "acquireMicrophone" in calls && "pause" in calls } }
        assertTrue(synchronized(calls) { "acquireMicrophone" in calls && "pause" in calls })

        // the engine's talkback in the program, where no microphone source is bundled
        val none = startedMainActivity(server, open = false).getAudioManager()
        assertEquals(0, none.microphoneSampleRate)
        assertFalse(none.resetBuffer())
        assertEquals(0, none.data.size)
    }

    @Test
    fun unfoldingGivesFullSensorAndFoldingRestoresTheOrientationAskedFor() {
        val state = MutableStateFlow(FoldState.OPENED)
        // a fold-state source that the test moves, registered for the program's start
        val registered = ActivityLifecycleOrientationResolverFactory.provider
        ActivityLifecycleOrientationResolverFactory.provider = ActivityLifecycleOrientationResolverFactory.Provider { _, _ ->
            object : FoldStateProvider {
                override fun load(arg: FragmentActivity) = Unit
                override fun observeFoldState(): StateFlow<FoldState> = state
            }
        }
        val activity = try { startedMainActivity(server, open = false) } finally { ActivityLifecycleOrientationResolverFactory.provider = registered }

        // Starting in the OPENED state makes the activity ask for full sensor.
        awaitMain { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.requestedOrientation)
        // the engine asks for portrait on the unfolded screen; a second unfolded state keeps it saved
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.requestedOrientation)
        // HALF_OPENED is a second unfolded state. Idling lets it be handled before FOLDED arrives,
        // and the saved portrait survives it.
        state.value = FoldState.HALF_OPENED
        ShadowLooper.idleMainLooper()
        state.value = FoldState.FOLDED
        // Folding applies the saved portrait request, and the handler reports the FOLDED state.
        awaitMain { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(FoldState.FOLDED, activity.largeScreenHandler.foldState)
    }

    @Test
    fun volumeLevelIsLoggedAsAPercentageOnEachSessionAndOnChange() {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
        // the program's analytics sends its events to the backend
        val events = CopyOnWriteArrayList<JSONObject>()
        server.dispatcher = object : Dispatcher() {
            // Drops the query before matching. The events body is a JSON array whose objects are
            // collected, and any other path gets 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path!!.substringBefore('?')) {
                "/rest/data/v3/events" -> JSONArray(request.body.readUtf8()).let { a -> (0 until a.length()).forEach { events += a.getJSONObject(it) }; MockResponse() }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // FelisInitProvider joins the trigger to the session; the started activity begins one
        startedMainActivity(server, open = false)
        // Keeps only volume-level events. Their p4 field holds the percentage.
        val logged = { events.filter { it.getString("eid") == "volume-level" } }
        awaitMain { logged().isNotEmpty() }
        assertEquals("volume", logged().single().getString("gid"))
        // The percentage uses integer arithmetic. With a maximum of 15, the volume is 15 / 2 = 7,
        // and 7 × 100 / 15 = 46.
        assertEquals(max / 2 * 100L / max, logged().single().getLong("p4"))

        // while the app is started, each change of the music volume is logged
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
        // After the volume is set to its maximum, this broadcast leads to a second event reading
        // 100 percent.
        context.sendBroadcast(Intent(VOLUME_CHANGED))
        awaitMain { logged().size == 2 }
        assertEquals(100L, logged().last().getLong("p4"))
    }

    @Test
    fun immersiveModeHidesTheSystemBarsAndAUrlNoAppOpensIsRefusedQuietly() {
        val activity = startedMainActivity(server, open = false)
        val bars = WindowCompat.getInsetsController(activity.window, activity.mainView)
        // Swipe-to-show transient bars is the immersive behaviour checked here.
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)

        assertTrue("https://example.test/a".openUrl(activity))
        // openUrl returns true and starts an activity whose data is the URL.
        assertEquals("https://example.test/a", shadowOf(activity).nextStartedActivity.dataString)
        // From this point, starting an intent that no activity resolves throws. openUrl turns that
        // into false for the unhandled "nothing" scheme.
        shadowOf(activity.application).checkActivities(true)
        assertFalse("nothing://here".openUrl(activity))
    }
}
