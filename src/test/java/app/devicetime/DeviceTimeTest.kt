package app.devicetime

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import android.app.Activity
import java.time.Instant
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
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

    @Test
    fun theLoadedConfigsTimeSetsTheServerDelta() {
        // Robolectric's clock, which this package reads, starts near zero: the wall clock reads today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val backend = LocalBackend("""{"gts":${Instant.now().toEpochMilli() - 60_000}}""")
        startProgram(backend)
        val serverDelta = await("the server delta") { core.getLong("DeviceTime.serverDeltaTime", 0).takeIf { it != 0L } }
        assertTrue("server delta $serverDelta", serverDelta in 60_000L..65_000L)
        assertTrue(core.getBoolean("DeviceTime.clockSynced", false))
        backend.server.shutdown()
    }

    private val core = context.getSharedPreferences("FelisCore", Context.MODE_PRIVATE)

    /**
     * MainActivity leaves, the wall clock is set [ms] back against the time since boot (the stored
     * boot-time wall clock moves as a set clock moves it; Robolectric's clocks move together), and it comes back.
     */
    private fun awayWhileTheClockIsSet(main: ActivityController<Activity>, ms: Long) {
        main.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        core.edit().putLong("DeviceTime.localDeltaTime", core.getLong("DeviceTime.localDeltaTime", 0) + ms).commit()
        main.start().resume()
    }

    @Test
    fun aNewBootCountIsARebootThatClearsTheSyncedDeltasOnce() {
        Settings.Global.putInt(context.contentResolver, Settings.Global.BOOT_COUNT, 4)
        core.edit().putInt("DeviceTime.systemBootCount", 3).putLong("DeviceTime.serverDeltaTime", 123L)
            .putBoolean("DeviceTime.clockSynced", true).commit()
        // No config comes this run (the backend's answer does not parse), so only the resumes touch the deltas.
        val backend = LocalBackend("no config")
        val main = startProgram(backend)
        await("the reboot") { core.getInt("DeviceTime.systemBootCount", 0).takeIf { it == 4 } }
        assertEquals(0L, core.getLong("DeviceTime.serverDeltaTime", -1))
        assertTrue(!core.getBoolean("DeviceTime.clockSynced", true))
        // The same boot count on the next resume is no reboot: the deltas stay.
        core.edit().putLong("DeviceTime.serverDeltaTime", 77L).commit()
        awayWhileTheClockIsSet(main, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(77L, core.getLong("DeviceTime.serverDeltaTime", -1))
        backend.server.shutdown()
    }

    @Test
    fun aClockChangeOverTwoHundredMillisecondsIsLoggedOnResume() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val backend = LocalBackend("""{"gts":${Instant.now().toEpochMilli()},"activeEventGroups":["session-devel"]}""")
        val main = startProgram(backend)
        start.loadedConfig()
        awayWhileTheClockIsSet(main, 5_000)
        backend.event("session-devel/device-time") { it.getLong("res") == -5_000L }
        backend.server.shutdown()
    }
}
