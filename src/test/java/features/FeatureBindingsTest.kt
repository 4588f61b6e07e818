package features

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponentImpl
import app.config2.RecordingAnalytics
import app.di3.ProfileComponentProvider
import app.di3.SingleServiceProvider
import app.di3.TalkbackBindingFactory
import app.largescreen.FoldState
import app.links.openUrl
import dialog2.ImmersiveController
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenActivityHandler
import app.module.AppModule
import app.signature.SignatureMagic
import audio.MicrophoneSource
import audio.volume.VolumeTrigger
import audio.volume.VolumeTriggerStartLambda
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lifecycle.LifecycleHolder
import largescreen.ActivityLifecycleOrientationResolverFactory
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

private const val VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION"

@RunWith(RobolectricTestRunner::class)
class FeatureBindingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun sha1(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signsUidTimestampAndTheTypesMagicInThatOrder() {
        // the signer the app component gives the networking and query-parameter code
        val provider = AppComponentImpl(AppModule(), context as Application, context).ipSource.get()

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
        await { synchronized(calls) { "acquireMicrophone" in calls && "pause" in calls } }
        assertTrue(synchronized(calls) { "acquireMicrophone" in calls && "pause" in calls })

        // as MainActivityComponent builds it: no microphone source is bundled
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val none = TalkbackBindingFactory(SingleServiceProvider(InstanceFactory.create(activity))).get()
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
        // as MainActivityComponent builds it, with the registered fold-state source
        val registered = ActivityLifecycleOrientationResolverFactory.provider
        ActivityLifecycleOrientationResolverFactory.provider = ActivityLifecycleOrientationResolverFactory.Provider { _, _ -> provider }
        val handler = try { ProfileComponentProvider(InstanceFactory.create(activity)).get() as LargeScreenActivityHandler }
            finally { ActivityLifecycleOrientationResolverFactory.provider = registered }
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
    fun volumeLevelIsLoggedAsAPercentageOnEachSessionAndOnChange() {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
        val analytics = RecordingAnalytics()
        // as FelisInitProvider joins it, over the app component's session and audio; a started activity
        // stands for the process lifecycle (a static that other tests' triggers also follow)
        val c = AppComponentImpl(AppModule(), context as Application, context)
        val scope = DoubleCheck.provider(c.sessionIdProvider)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val started = object : LifecycleHolder { override val lifecycle get() = activity.lifecycle }
        val trigger = VolumeTrigger(c.session.get(), analytics, started, c.audioManagerProvider, scope)
        fun percent(level: Int) = level.toDouble().div(max).times(100).toLong()

        trigger.onSessionEvent()
        await { analytics.events.isNotEmpty() }
        val event = analytics.events.single()
        assertEquals("volume" to "volume-level", event.groupId to event.eventId)
        assertEquals(percent(max / 2), event.param4)
        assertEquals(event.param4, trigger.lastVolume)

        // while the app is started, each change of the music volume is logged
        scope.get().launch { VolumeTriggerStartLambda(trigger)() }
        await { shadowOf(context as Application).registeredReceivers.any { it.intentFilter.hasAction(VOLUME_CHANGED) } }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
        context.sendBroadcast(Intent(VOLUME_CHANGED))
        await { analytics.events.size == 2 }
        assertEquals(100L, analytics.events.last().param4)
    }

    @Test
    fun immersiveModeHidesTheSystemBarsAndAUrlNoAppOpensIsRefusedQuietly() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val content = FrameLayout(activity).also { activity.setContentView(it) }
        // as MainActivityComponent makes it; MainActivity attaches its main view on create
        ImmersiveController(activity).attach(content)
        val bars = WindowCompat.getInsetsController(activity.window, content)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)

        assertTrue("https://example.test/a".openUrl(activity))
        assertEquals("https://example.test/a", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(activity.application).checkActivities(true)
        assertFalse("nothing://here".openUrl(activity))
    }

    private fun await(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }
}
