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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("felis", 0)
    private val events = ArrayList<AnalyticsEvent>()

    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        if (m.name == "logEventIfActive") events.add(args[0] as AnalyticsEvent)
        if (m.returnType == Long::class.javaPrimitiveType) 0L else null
    } as T

    private fun session(scope: CoroutineScope): Session = SessionManagerFactory(
        Provider<SharedPreferences> { prefs },
        SessionHandlerFactory(Provider<SharedPreferences> { prefs }, Provider { ActivityCounter() }),
        Provider { scope },
        Provider<JsonSerializer> { MoshiJsonSerializer { Moshi.Builder().build() } },
        Provider { recorder<BaseAnalytics>() },
        Provider { recorder<EnvironmentInfo2>() }
    ).get() as Session

    @Test
    fun aReturnAfterTheGapStartsTheNextSessionWithATimeSummary() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val session = session(scope)
        session.start()
        assertEquals(1L, session.sessionId)
        assertTrue(session.isFirstSession)
        assertEquals(listOf("new-session"), events.map { it.eventId })
        session.end()

        // Within three minutes of the stored end the same session goes on.
        session.start()
        session.end()
        assertEquals(1L, session.sessionId)

        // The last session ran 10 s and ended four minutes ago.
        val now = System.currentTimeMillis()
        prefs.edit().putLong("Session.start", now - 250_000).putLong("Session.end", now - 240_000).commit()
        session.start()
        assertEquals(2L, session.sessionId)
        assertFalse(session.isFirstSession)
        assertEquals(listOf("new-session", "new-session", "time-summary"), events.map { it.eventId })
        assertTrue(events.last().data!!.contains("\"session\":10000"))
        session.end()
        scope.cancel()
    }
}
