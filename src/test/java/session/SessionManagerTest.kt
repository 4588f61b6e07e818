package session

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import app.device.EnvironmentInfo2
import com.ixtenix.felis.core.session.ActivityCounter
import com.ixtenix.felis.core.session.Session
import com.squareup.moshi.Moshi
import injection.JsonSerializer
import injection.MoshiJsonSerializer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import android.app.Activity
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.config2.ConfigImpl
import app.config2.HeldConfigRepository
import app.config2.parseConfig
import app.config3.ConfigResult
import com.ixtenix.felis.core.session.ActivityTracker
import kotlinx.coroutines.test.TestScope
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("felis", 0)
    private val events = ArrayList<AnalyticsEvent>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        if (m.name == "logEventIfActive") events.add(args[0] as AnalyticsEvent)
        if (m.returnType == Long::class.javaPrimitiveType) 0L else null
    } as T

    private fun session(scope: CoroutineScope, counter: ActivityCounter = ActivityCounter()): Session = SessionManagerFactory(
        Provider<SharedPreferences> { prefs },
        SessionHandlerFactory(Provider<SharedPreferences> { prefs }, Provider { counter }),
        Provider { scope },
        Provider<JsonSerializer> { MoshiJsonSerializer { Moshi.Builder().build() } },
        Provider { recorder<BaseAnalytics>() },
        Provider { recorder<EnvironmentInfo2>() }
    ).get() as Session

    private object Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun foregroundScenesAreTimedTheEndIsSavedEachMinuteAndStartsAreLogged() {
        val counter = ActivityCounter()
        val scope = TestScope()
        val session = session(scope, counter)
        // FelisInitProvider registers the tracker that counts started activities.
        ActivityTracker(counter).onActivityStarted(Robolectric.buildActivity(Activity::class.java).get())
        session.start()
        session.scene = Session.Scene.Gameplay
        SystemClock.sleep(5_000)
        session.pause()
        assertEquals(5_000L, prefs.getLong("TimeSummary.Gameplay.duration", 0))

        prefs.edit().putLong("Session.end", 1L).commit()
        scope.testScheduler.advanceTimeBy(60_001)
        assertTrue(prefs.getLong("Session.end", 0) > 1L)
        session.end()

        // The process lifecycle observer and the first-run trigger, as FelisInitProvider adds them.
        events.clear()
        val analytics = recorder<BaseAnalytics>()
        Owner.registry.addObserver(SessionLifecycleObserver(analytics))
        listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_PAUSE,
            Lifecycle.Event.ON_RESUME).forEach { Owner.registry.handleLifecycleEvent(it) }
        val repository = HeldConfigRepository(parseConfig("""{"firstInstall":true}"""))
        val trigger = FirstRunAnalyticsEventTrigger(analytics, ConfigImpl(repository, scope), { scope })
        trigger.onChanged(ConfigResult.Success)
        scope.testScheduler.advanceUntilIdle()
        assertEquals(listOf("cold-start", "hot-start", "first-run"), events.map { it.eventId })
    }
}
