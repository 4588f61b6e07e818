package features

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import app.largescreen.FoldState
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenActivityHandler
import app.signature.DefaultSignatureProvider
import app.signature.SignatureMagic
import audio.MicrophoneSource
import audio.volume.VolumeChangeListener
import audio.volume.VolumeTrigger
import com.ixtenix.felis.core.session.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import lifecycle.LifecycleHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

@RunWith(RobolectricTestRunner::class)
class FeatureBindingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun sha1(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signsUidTimestampAndTheTypesMagicInThatOrder() {
        val provider = DefaultSignatureProvider(context)

        val magic = context.getString(com.ixtenix.coloring.R.string.felis_legacy_signature_magic_event)
        assertEquals(sha1("uid-1" + 42L + magic), provider.sign(SignatureMagic.EventSignatureMagic, "uid-1", 42L))
        assertEquals(sha1("u" + 7L + "own"), provider.sign(SignatureMagic.CustomSignatureMagic("own"), "u", 7L))
    }

    @Test
    fun talkbackPassesThroughToTheMicrophoneAndFallsBackWithoutOne() {
        val calls = mutableListOf<String>()
        val mic = fake<MicrophoneSource> { name, _ ->
            calls += name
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
        Thread.sleep(200)
        assertTrue("acquireMicrophone" in calls && "pause" in calls)

        val none = talkback.FelisTalkbackBinding(null)
        assertEquals(0, none.microphoneSampleRate)
        assertFalse(none.resetBuffer())
        assertEquals(0, none.data.size)
    }

    @Test
    fun unfoldingGivesFullSensorAndFoldingRestoresTheSavedOrientation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val state = MutableStateFlow(FoldState.OPENED)
        val provider = object : FoldStateProvider {
            override fun load(arg: FragmentActivity) = Unit
            override fun observeFoldState(): StateFlow<FoldState> = state
        }
        val handler = LargeScreenActivityHandler(provider, activity, activity.lifecycleScope)
        handler.onCreate { activity.requestedOrientation = it }

        ShadowLooper.idleMainLooper()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.requestedOrientation)
        // a second unfolded state keeps the orientation saved before the first one
        state.value = FoldState.HALF_OPENED
        ShadowLooper.idleMainLooper()
        state.value = FoldState.FOLDED
        ShadowLooper.idleMainLooper()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(FoldState.FOLDED, handler.foldState)
    }

    @Test
    fun volumeLevelIsLoggedAsAPercentageOnEachSession() {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
        val events = mutableListOf<AnalyticsEvent>()
        val analytics = fake<BaseAnalytics> { name, args -> if (name == "logEvent") events += args!![0] as AnalyticsEvent; null }
        val session = fake<Session> { name, _ -> if (name == "getStartTime") 0L else null }
        val scope = CoroutineScope(Dispatchers.Main)
        val listener = VolumeChangeListener(context, Dispatchers.Main, { scope })
        val holder = object : LifecycleHolder { override val lifecycle: Lifecycle get() = throw UnsupportedOperationException() }
        val trigger = VolumeTrigger(session, analytics, holder, { listener }, { scope })

        trigger.onSessionEvent()
        ShadowLooper.idleMainLooper()

        val event = events.single()
        assertEquals("volume" to "volume-level", event.groupId to event.eventId)
        assertEquals((max / 2).toDouble().div(max).times(100).toLong(), event.param4)
        assertEquals(event.param4, trigger.lastVolume)
    }
}
