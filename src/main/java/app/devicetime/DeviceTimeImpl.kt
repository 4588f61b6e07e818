package app.devicetime

import analytics3.BaseAnalytics
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.format.DateUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.config3.ConfigResult
import app.lazy.LogUtils
import app.util.AppStoreGroups
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.abs

/**
 * Main tasks that implementation needs to compute and store is:
 * - serverTimeDelta = currentTime - configVersionTimestamp
 *   where currentTime is taken from system clock (System.currentTimeMillis()) when config is loaded
 *   and configVersionTimestamp is taken from Config
 *
 * - localDeltaTime = currentTime - elapsedTime
 *   where currentTime is taken from the System clock (System.currentTimeMillis()) and
 *   elapsedTime is the time since device boot (SystemClock.elapsedRealtime())
 *   Checked on every onResume()
 *
 * - systemBootCount to keep track when system is rebooted
 *   Only available on Android 7 and above.
 *
 * All computation runs in [singleScope] while holding [mutex].
 */

internal class DeviceTimeImpl(
    private val repository: DeviceTimeRepository,
    private val analytics: BaseAnalytics,
    private val config: Config,
    private val singleScope: CoroutineScope,
    singleDispatcher: CoroutineDispatcher,
    private val context: Context
) : DeviceTimeObserver, DefaultLifecycleObserver {

    /**
     * Serializes the config, resume and reboot handlers so a boot-count check and the stores that
     * follow it never interleave with another handler's.
     */
    private val mutex = Mutex()

    /**
     * Boot count of the device, read once.
     */
    private val bootCount by lazy {
        // Below Android 7 this is always 0. A missing BOOT_COUNT setting also reads as 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) 0 else Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
    }

    private val isChinaBuild = AppStoreGroups.isChinaGeneral(context)

    // Stores the current boot count and local delta time when the boot count differs from the stored one
    private suspend fun checkSystemReboot() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // only Android 7 and above supports boot count
            return
        }

        this@DeviceTimeImpl.run {
            // The stored count defaults to 0, so the first run with a nonzero boot count counts as
            // a reboot and stores the current local delta.
            if (bootCount == repository.loadSystemBootCount()) {
                return
            }

            LogUtils.logger.debug("System has been rebooted")
            // save even if we do not have config sync yet
            repository.storeSystemBootCount(bootCount, getDeltaTimeLocal())
        }
    }

    private suspend fun clearOnSystemReboot() {
        LogUtils.logger.debug("System date has been changed")
        // force save even if we do not have config sync yet
        repository.storeSystemBootCount(bootCount, getDeltaTimeLocal())
    }

    /**
     * Runs in [singleScope], executes computation logic when [ConfigResult.Success] is emitted by the config provider.
     */
    override fun onChanged(value: ConfigResult) {
        // consider only Success here, informing DeviceTime that new config values are available
        if (value !is ConfigResult.Success) {
            return
        }

        singleScope.launch {
            mutex.withLock {
                checkSystemReboot()
                var clockSynced = true

                // Read once so the fallback config time and the delta use the same instant. With
                // no config version, the delta is 0.
                val currentTime = System.currentTimeMillis()

                // if it is not set yet use the currentTime and mark the clock as not synced
                val configLastUpdateTime: Long = config.getConfigVersion() ?: run {
                    clockSynced = false
                    currentTime
                }

                val deltaTimeTask = currentTime - configLastUpdateTime
                // Example: current 1_000_010_000 and config 1_000_000_000 give 10_000, which is
                // stored. A gap of 3_000 is within 5_000 ms and is stored as 0.
                val deltaTimeShift = if (abs(deltaTimeTask) > DateUtils.SECOND_IN_MILLIS.toLong() * 5L) {
                    deltaTimeTask
                } else {
                    // differences of up to 5 seconds are ignored
                    0L
                }

                repository.storeDeltaTime(
                    deltaTimeShift,
                    getDeltaTimeLocal(),
                    clockSynced
                )
            }
        }
    }

    /**
     * Without this registration, onResume never runs, so the local delta is not re-checked.
     */
    override fun observe(lifecycle: Lifecycle) {
        // not observed on China builds
        if (!isChinaBuild) {
            lifecycle.addObserver(this)
        }
    }

    /**
     * Only devices below Android 7 rely on this callback. Newer ones compare boot counts instead.
     */
    override fun onSystemReboot() {
        // Android 7 and above detect reboots through the boot count in checkSystemReboot
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return
        }

        singleScope.launch {
            mutex.withLock {
                clearOnSystemReboot()
            }
        }
    }

    /**
     * Runs in [singleScope], executes computation logic when [DefaultLifecycleObserver.onResume] is called.
     */
    override fun onResume(owner: LifecycleOwner) {
        singleScope.launch {
            mutex.withLock {
                checkSystemReboot()
                val newDeltaTimeLocal = getDeltaTimeLocal()
                // A stored 0 means unset. The current value is stored and used, so the first
                // resume gives a diff of about 0 and logs nothing.
                val deltaTimeLocal = repository.loadDeltaTimeLocal().takeIf { it != 0L } ?: getDeltaTimeLocal().apply {
                    repository.storeLocalDeltaTime(this)
                }

                // Example: the user moves the clock forward 60 s, so the delta grows by 60_000,
                // which is above 200, and it is stored and logged. Normal running keeps the diff
                // near 0.
                val diff = newDeltaTimeLocal - deltaTimeLocal
                // save only if more then 200ms diff
                if (abs(diff) > 200L) {
                    repository.storeLocalDeltaTime(newDeltaTimeLocal)

                    analytics.logEventIfActive(
                        DeviceTimeChangedEvent(
                            diff
                        )
                    )
                }
            }
        }
    }

    private fun getDeltaTimeLocal() : Long {
        // Wall-clock time at boot. It stays constant while both clocks run and changes only when
        // the wall clock is set.
        val deltaTimeLocal = System.currentTimeMillis() - SystemClock.elapsedRealtime()

        return deltaTimeLocal
    }
}
