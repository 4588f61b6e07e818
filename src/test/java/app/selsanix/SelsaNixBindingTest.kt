package app.selsanix

import ads.AdsModule
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import com.ixtenix.inventory.navidad.O7AdsNavidad
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.awaitMain
import start.engineReadyMainActivity

@RunWith(RobolectricTestRunner::class)
class SelsaNixBindingTest {
    // Activities get real activity contexts, which (as on a device) carry a display.
    init { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun tearDown() { System.clearProperty("robolectric.createActivityContexts") }

    @Test
    fun enabledAdNewsReportsToTheEngineAndTheLegacyNewsStaysIdle() {
        val main = engineReadyMainActivity(ApplicationProvider.getApplicationContext<Application>())
        val sdk = InventoryRegistry.listeners.getOrCreate(main, InventoryFactory<AdsModule>(main, 0)).provider as O7AdsNavidad
        val news = main.getSelsaNixManager()
        val asked = sdk.requests.toList().size
        news.initNews()
        news.openAutoNews()
        awaitMain { sdk.requests.toList().drop(asked).count { it == "isEnabled" } >= 3 }
        // The ad units were asked; without the ads config from the server they wait, and the
        // engine hears of readiness only once a load has an outcome.
        assertEquals(3, sdk.requests.toList().drop(asked).count { it == "isEnabled" })
        assertEquals(emptyList<UnityPlayer.Message>(), UnityPlayer.messages.toList().filter { it.gameObject == "SelsaNixPlugin" })
    }
}
