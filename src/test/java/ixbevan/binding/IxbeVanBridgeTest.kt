/*
 * Checks the engine-to-SDK bridge for the IxbeVan placement on an engine-ready MainActivity. The
 * test takes the SDK provider the inventory registry holds for the activity, then calls load, open
 * and close on the activity ad manager's bridge. It expects the three matching SDK requests and
 * one closed message to the engine. Because those calls run off the main thread, the test waits
 * for both the last request and the message before asserting.
 */
package ixbevan.binding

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
class IxbeVanBridgeTest {
    // Activities get real activity contexts, which (as on a device) carry a display.
    init { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun tearDown() { System.clearProperty("robolectric.createActivityContexts") }

    @Test
    fun engineRequestsReachTheSdkAndClosingTellsTheEngine() {
        val main = engineReadyMainActivity(ApplicationProvider.getApplicationContext<Application>())
        // getOrCreate returns the listener the registry holds for this activity, making one
        // through the factory when none exists, and its provider records the requests it receives.
        val sdk = InventoryRegistry.listeners.getOrCreate(main, InventoryFactory<AdsModule>(main, 0)).provider as O7AdsNavidad
        val bridge = main.getAdManager().ixbeVan
        bridge.loadIxbeVan()
        bridge.openIxbeVan()
        bridge.closeIxbeVan()
        // The ad's calls run on the app scope, off the main thread: wait for the last one.
        awaitMain { "closeIxbeVan" in sdk.requests.toList() && UnityPlayer.messages.any { it.method == "SetIxbeVanClosed" } }
        // The requests are compared as a set, so the order of the off-main calls does not matter;
        // openIxbeVan reaches the SDK as "showIxbeVan".
        assertEquals(setOf("loadIxbeVan", "showIxbeVan", "closeIxbeVan"), sdk.requests.toList().filter { it.endsWith("IxbeVan") }.toSet())
        // Exactly one IxbeVan message may reach the engine: SetIxbeVanClosed on NativeInterface
        // with an empty payload.
        assertEquals(listOf(UnityPlayer.Message("NativeInterface", "SetIxbeVanClosed", "")), UnityPlayer.messages.toList().filter { "IxbeVan" in it.method })
    }
}
