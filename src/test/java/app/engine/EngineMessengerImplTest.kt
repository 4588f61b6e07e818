/*
 * Tests that EngineMessengerImpl holds messages for the Unity player until both the lifecycle and
 * the engine are ready, then sends them in order. Sent messages are recorded in
 * UnityPlayer.messages, which setUp clears. sent() idles the main looper first, so coroutines
 * launched on Dispatchers.Main have run. The second test shows a config state emission counting as
 * the engine signal, with a later onEngineReady and a repeated emission not sending the queue
 * twice.
 */
package app.engine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import app.unity.UnityActivity
import com.ixtenix.felis.core.config.Config
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EngineMessengerImplTest {

    /** ConfigImpl needs the remote config repository, which is not in the build yet. */
    private class FakeConfig : Config {
        val state = MutableLiveData<ConfigResult>()
        override fun getConfigState(): LiveData<ConfigResult> = state
        override suspend fun loadConfig() = null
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

    private val config = FakeConfig()
    private lateinit var messenger: EngineMessengerImpl

    @Before
    fun setUp() {
        UnityPlayer.messages.clear()
        val activity = Robolectric.buildActivity(UnityActivity::class.java).setup().get()
        // The SupervisorJob keeps one failing child coroutine from cancelling the scope's other
        // children.
        messenger = EngineMessengerImpl(activity, config, activity, CoroutineScope(Dispatchers.Main + SupervisorJob()))
    }

    /**
     * Runs queued main-looper work, then lists each recorded message as "method:message"; an empty
     * message leaves just "method:".
     */
    private fun sent() = ShadowLooper.idleMainLooper().let { UnityPlayer.messages.map { it.method + ":" + it.message } }

    @Test
    fun messagesWaitForEngineAndLifecycleThenGoToTheEngineInOrder() {
        messenger.sendMessage("NativeInterface", "_AASEnabled", "true")
        messenger.onLifecycleReady()
        messenger.sendMessage("NativeInterface", "_SetVideoGalleryReady", "")
        // The lifecycle is ready but the engine is not, so nothing has been sent yet.
        assertEquals(emptyList<String>(), sent())

        messenger.onEngineReady()
        messenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "1")
        // The queued messages go first, in the order they were sent, then the one sent after
        // onEngineReady.
        assertEquals(listOf("_AASEnabled:true", "_SetVideoGalleryReady:", "SetNewsReady:1"), sent())
        assertEquals("SelsaNixPlugin", UnityPlayer.messages.last().gameObject)
    }

    @Test
    fun aConfigEmissionCountsAsEngineReadyAndLaterSignalsKeepOneCollector() {
        messenger.sendMessage("NativeInterface", "_OnInternetReachabilityChange", "0")
        messenger.onLifecycleReady()
        config.state.value = ConfigResult.Success
        // The same Success value is emitted twice in a row.
        config.state.value = ConfigResult.Success
        messenger.onEngineReady()
        messenger.sendMessage("NativeInterface", "_OnPostLoadingDialogClosed", "")
        // Each message appears exactly once, so neither the second emission nor onEngineReady sent
        // the queue again.
        assertEquals(listOf("_OnInternetReachabilityChange:0", "_OnPostLoadingDialogClosed:"), sent())
    }
}
