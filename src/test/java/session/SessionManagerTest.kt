/*
 * Checks that a started session writes its end time to the shared preferences on a timer. The
 * session is built from a new app graph with a coroutine scope the test supplies, so the test
 * scheduler drives its periodic work in virtual time rather than real time.
 */
package session

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.core.session.Session
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("FelisCore", 0)

    /** The app graph's session, on a test scheduler's scope, with an activity started (as FelisInitProvider's tracker counts it). */
    private fun session(scope: CoroutineScope): Session {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val c = AppComponentImpl(AppModule(), app, app)
        c.activityTrackerProvider.get().onActivityStarted(Robolectric.buildActivity(Activity::class.java).get())
        return SessionManagerFactory(c.deferredCore, c.sessionRepository, Provider { scope }, c.preferences, c.analytics, c.environmentInfoInternal).get() as Session
    }

    @Test
    fun aStartedSessionSavesItsEndEachMinute() {
        val scope = TestScope()
        val session = session(scope)
        session.start()
        // Seeding Session.end with 1 makes a later save visible: the assertion only needs the
        // stored value to have grown past it, not to match an exact time.
        prefs.edit().putLong("Session.end", 1L).commit()
        // 60_001 ms is one millisecond past a full minute of virtual time, so a save due at the
        // minute mark has run.
        scope.testScheduler.advanceTimeBy(60_001)
        assertTrue(prefs.getLong("Session.end", 0) > 1L)
        session.end()
    }
}
