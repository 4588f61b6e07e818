package session

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.core.session.Session
import java.lang.reflect.Proxy
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("FelisCore", 0)
    private val events = ArrayList<AnalyticsEvent>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        if (m.name == "logEventIfActive") events.add(args[0] as AnalyticsEvent)
        if (m.returnType == Long::class.javaPrimitiveType) 0L else null
    } as T

    /** The app graph's session, on a test scheduler's scope, with an activity started (as FelisInitProvider's tracker counts it). */
    private fun session(scope: CoroutineScope): Session {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val c = AppComponentImpl(AppModule(), app, app)
        c.activityTrackerProvider.get().onActivityStarted(Robolectric.buildActivity(Activity::class.java).get())
        return SessionManagerFactory(c.deferredCore, c.sessionRepository, Provider { scope }, c.preferences, c.analytics, c.environmentInfoInternal).get() as Session
    }

    private object Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun aStartedSessionSavesItsEndEachMinuteAndTheFirstResumeIsAColdStart() {
        val scope = TestScope()
        val session = session(scope)
        session.start()
        prefs.edit().putLong("Session.end", 1L).commit()
        scope.testScheduler.advanceTimeBy(60_001)
        assertTrue(prefs.getLong("Session.end", 0) > 1L)
        session.end()

        // The process lifecycle observer, as FelisInitProvider adds it: the first resume is a cold start, later ones hot.
        events.clear()
        Owner.registry.addObserver(SessionLifecycleObserver(recorder()))
        listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_PAUSE,
            Lifecycle.Event.ON_RESUME).forEach { Owner.registry.handleLifecycleEvent(it) }
        assertEquals(listOf("cold-start", "hot-start"), events.map { it.eventId })
    }
}
