/*
 * Tests waitUntilAvailable against FakeConfig, a Config whose only working parts are loadConfig
 * and a state LiveData that the test drives. The other getters give null and observeConfig throws.
 * With a loaded config the call returns without suspending or observing. Without one, it waits
 * through Empty and Failure results, ends on Success, and then removes its observer.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConfigUtilTest {

    /** ConfigImpl needs the remote config repository, which is not in the build yet. */
    private class FakeConfig(var loaded: Any?) : Config {
        /**
         * Kept as MutableLiveData so the test can push ConfigResult values into what
         * getConfigState returns.
         */
        val state = MutableLiveData<ConfigResult>()
        override fun getConfigState(): LiveData<ConfigResult> = state
        /**
         * A non-null value makes the config count as loaded; null forces the wait on the state.
         */
        override suspend fun loadConfig() = loaded
        override suspend fun getVideoGallery() = null
        override suspend fun getDeviceInfo() = null
        override suspend fun getUserSupport() = null
        override suspend fun getExternalApps() = null
        override suspend fun getUser() = null
        override suspend fun getGeneral() = null
        override suspend fun getConfigVersion() = null
        override suspend fun getConnectivityTest() = null
        override suspend fun getAds() = null
        override suspend fun getAnalytics() = null
        override fun <T> observeConfig(getter: suspend (Config) -> T): LiveData<T> = throw UnsupportedOperationException()
        override fun refresh(pendingRefreshReason: PendingRefreshReason?) = Unit
    }

    @Test
    fun waitUntilAvailableReturnsAtOnceWhenAConfigIsLoadedAndOtherwiseWaitsForSuccess() {
        val loaded = FakeConfig(Any())
        var doneLoaded = false
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            waitUntilAvailable(loaded)
            doneLoaded = true
        }
        // The flag is checked without idling the looper. It is only true if waitUntilAvailable
        // finished without suspending inside the UNDISPATCHED launch.
        assertTrue(doneLoaded)
        // No observer was added, which shows the loaded path never watches the state.
        assertFalse(loaded.state.hasObservers())

        val config = FakeConfig(null)
        var done = false
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            waitUntilAvailable(config)
            done = true
        }
        config.state.value = ConfigResult.Empty
        // Empty and then a Failure must both leave the wait suspended; only Success ends it.
        config.state.value = ConfigResult.Failure(Exception("offline"))
        ShadowLooper.idleMainLooper()
        assertFalse(done)

        config.state.value = ConfigResult.Success
        ShadowLooper.idleMainLooper()
        assertTrue(done)
        // After Success the waiter has removed its observer from the state.
        assertFalse(config.state.hasObservers())
    }
}
