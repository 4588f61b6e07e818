package app.devicetime

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.config2.ConfigImpl
import app.config2.HeldConfigRepository
import app.config2.RecordingAnalytics
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.LocalBackend
import start.await
import start.startProgram

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.devicetime"])
class DeviceTimeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("felis", Context.MODE_PRIVATE)
    private val analytics = RecordingAnalytics()
    private val deviceTime = DeviceTimeImpl(
        DeviceTimeRepositoryImpl(Dispatchers.Unconfined, Lazy { prefs }), analytics,
        ConfigImpl(HeldConfigRepository(null), MainScope()), CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined, context
    )

    private val owner = object : androidx.lifecycle.LifecycleOwner {
        override val lifecycle: androidx.lifecycle.Lifecycle get() = error("not used")
    }

    @Test
    fun theLoadedConfigsTimeSetsTheServerDelta() {
        // Robolectric's clock, which this package reads, starts near zero: the wall clock reads today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val backend = LocalBackend("""{"gts":${Instant.now().toEpochMilli() - 60_000}}""")
        startProgram(backend)
        val core = context.getSharedPreferences("FelisCore", Context.MODE_PRIVATE)
        val serverDelta = await("the server delta") { core.getLong("DeviceTime.serverDeltaTime", 0).takeIf { it != 0L } }
        assertTrue("server delta $serverDelta", serverDelta in 60_000L..65_000L)
        assertTrue(core.getBoolean("DeviceTime.clockSynced", false))
        backend.server.shutdown()
    }

    @Test
    fun clockChangeOverTwoHundredMillisecondsIsLoggedOnResume() {
        deviceTime.onResume(owner)
        assertTrue(analytics.events.isEmpty())
        // The wall clock moving against the time since boot changes the local delta.
        prefs.edit().putLong("DeviceTime.localDeltaTime", prefs.getLong("DeviceTime.localDeltaTime", 0) - 5_000L).commit()
        deviceTime.onResume(owner)
        assertEquals(listOf("session-devel/device-time"), analytics.events.map { "${it.groupId}/${it.eventId}" })
    }

    @Test
    fun aNewBootCountIsARebootThatClearsTheSyncedDeltasOnce() {
        Settings.Global.putInt(context.contentResolver, Settings.Global.BOOT_COUNT, 4)
        prefs.edit().putInt("DeviceTime.systemBootCount", 3).putLong("DeviceTime.serverDeltaTime", 123L)
            .putBoolean("DeviceTime.clockSynced", true).commit()
        deviceTime.onResume(owner)
        assertEquals(4, prefs.getInt("DeviceTime.systemBootCount", 0))
        assertEquals(0L, prefs.getLong("DeviceTime.serverDeltaTime", -1))
        assertTrue(!prefs.getBoolean("DeviceTime.clockSynced", true))
        // The same boot count on the next resume is no reboot: the deltas stay.
        prefs.edit().putLong("DeviceTime.serverDeltaTime", 77L).commit()
        deviceTime.onResume(owner)
        assertEquals(77L, prefs.getLong("DeviceTime.serverDeltaTime", -1))
    }
}
