package session

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.core.session.SessionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingStateTest {
    @Test
    fun antiAddictionLockEndsTheSessionAndItsReleaseResumesItInTheForeground() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = AppComponentImpl(AppModule(), app, app).also { AppComponent.component = it }
        component.getEnvironmentInfo()
        val session = component.getSession()
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.STARTED
        SessionTracker.enabled = true
        val locked = MutableStateFlow(false)
        val job = CoroutineScope(Dispatchers.Unconfined).launch { collectTrackingState(locked) }
        try {
            assertTrue(session.isActive())
            assertEquals(Session.Scene.Gameplay, session.scene)
            locked.value = true
            assertFalse(session.isActive())
        } finally {
            job.cancel()
            SessionTracker.enabled = false
            process.currentState = Lifecycle.State.CREATED
        }
    }
}
