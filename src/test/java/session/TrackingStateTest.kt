/*
 * Drives collectTrackingState with a flow of anti-addiction states and checks the session after
 * each change. While SessionTracker.enabled is false the states are ignored; a false-then-true
 * pair ends the session; with the app in the background the session stays ended; and once the app
 * is in the foreground, the next change starts it again.
 */
package session

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.core.session.SessionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.foreground

@RunWith(RobolectricTestRunner::class)
class TrackingStateTest {

    @Test
    fun antiAddictionEndsTheSessionAndOnlyAForegroundAppStartsItAgain() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A new graph gives this test its own session, rather than one left in the statics by an
        // earlier test.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val session = AppComponent.getInstance().getSession()
        val enabled = MutableStateFlow(true)
        // Unconfined runs the collector on the thread that sets each value, so every state is
        // handled before the next line and the quick false-then-true pair is not conflated.
        val scope = CoroutineScope(Dispatchers.Unconfined)

        // Before MainActivity enables tracking, the state is ignored.
        SessionTracker.enabled = false
        session.start()
        scope.launch { collectTrackingState(enabled) }
        assertTrue(session.isActive())

        SessionTracker.enabled = true
        enabled.value = false
        enabled.value = true
        assertFalse(session.isActive())

        // Anti-addiction off while the app is in the background leaves the session ended.
        enabled.value = false
        assertFalse(session.isActive())

        enabled.value = true
        // Brings the process lifecycle up and sets up an activity, so the app is in the foreground
        // before the next state change.
        foreground()
        enabled.value = false
        assertTrue(session.isActive())
        scope.cancel()
    }
}
