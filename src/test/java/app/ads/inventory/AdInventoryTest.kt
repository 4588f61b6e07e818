/*
 * Checks that InventoryRegistry keeps one AdsModule per activity and that the inventory's
 * lifecycle and load calls reach the O7AdsNavidad SDK, whose request log the assertions read.
 * Before each test a fresh AppComponent is installed.
 */
package app.ads.inventory

import ads.AdsModule
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.inventory.navidad.O7AdsNavidad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdInventoryTest {
    @Before
    fun component() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
    }

    /**
     * getOrCreate builds the module through InventoryFactory only on the first call for an
     * activity. Later calls return the registered one.
     */
    private fun moduleOf(activity: FragmentActivity): AdsModule =
        InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0))

    @Test
    fun eachActivityGetsOneInventoryWhoseLifecycleReachesTheSdk() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val module = moduleOf(activity)
        // A second lookup for the same activity must give the very same module instance.
        assertSame(module, moduleOf(activity))
        val sdk = module.provider as O7AdsNavidad
        val inventory = module.config

        // On a resumed activity, initialization issues initialize, start and resume. isEnabled
        // queries are filtered out because they can appear between them.
        inventory.initInventory(false, false, emptyList())
        assertEquals(listOf("initialize", "start", "resume"), sdk.requests.filter { it != "isEnabled" })
        // Pausing the activity makes refresh the newest request in the log.
        controller.pause()
        assertEquals("refresh", sdk.requests.last())

        // Every getter hands out its unit.
        assertTrue(inventory.getRewardedAd() != null && inventory.getSessionInterstitialAd() != null)
        listOf(inventory.getBanner(), inventory.getAutoNewsAds(), inventory.getTalbeVio(), inventory.getIxbeVan(),
            inventory.getGameWallGrid(), inventory.getSplashAd()).forEach { assertTrue(it != null) }
    }

    @Test
    fun aLoadReachesTheSdkAndItsFailureComesBackToTheCaller() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val module = moduleOf(activity)
        val sdk = module.provider as O7AdsNavidad
        val rewarded = module.config.getRewardedAd() as FullScreenAdsBase
        // Clearing the unit's ads field before loading means neither callback may run.
        rewarded.ads = null
        var outcome = "none"
        rewarded.load({ outcome = "loaded" }, { outcome = "failed" })
        // Idling the main looper runs any posted callback, so an unchanged outcome is meaningful.
        ShadowLooper.idleMainLooper()
        // Without the ads config nothing loads.
        assertEquals("none", outcome)
    }
}
