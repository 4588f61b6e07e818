package app.config2

import androidx.lifecycle.Observer
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConfigImplTest {

    @Test
    fun gettersReadTheLoadedConfigAndObserveConfigFollowsNewConfigs() {
        val repository = HeldConfigRepository(null)
        val config = ConfigImpl(repository, MainScope())
        runBlocking { assertNull(config.getUser()) }

        val seen = mutableListOf<String?>()
        config.observeConfig { it.getGeneral()?.clientCountryCode }.observeForever(Observer { seen += it })
        ShadowLooper.idleMainLooper()

        repository.config = parseConfig("""{"clientCountryCode":"SI","gts":5,"vGU":"https://v"}""")
        repository.state.value = ConfigResult.Success
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(null, "SI"), seen)
        runBlocking {
            assertEquals(5L, config.getConfigVersion())
            assertEquals("https://v", config.getVideoGallery()?.url)
        }
        config.refresh(PendingRefreshReason.ForceRefresh)
        assertEquals(listOf<PendingRefreshReason?>(PendingRefreshReason.ForceRefresh), repository.refreshes)
    }
}
