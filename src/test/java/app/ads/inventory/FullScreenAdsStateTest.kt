package app.ads.inventory

import ads.AdsComponent
import ads.AdsModule
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.session.FullScreenAdsImpl
import com.ixtenix.felis.core.session.Session
import com.ixtenix.inventory.navidad.O7AdsNavidad
import felis.component.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The interstitial unit of an activity's ad inventory, timed by the ads section of the remote
 * config that the last fetch cached: loads wait 1 s from the session start, a retry after a
 * failed load 60 s, and a show is free at the session start and then waits 60 s after a shown ad.
 */
@RunWith(RobolectricTestRunner::class)
class FullScreenAdsStateTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var session: Session
    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var sdk: O7AdsNavidad

    // A pause drops the pending load (a retry waits 60 s), so none outlives the test.
    @After
    fun pause() {
        controller.pause().destroy()
    }

    private fun await(millis: Long = 5_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        ShadowLooper.idleMainLooper()
    }

    /** Ends the session, dates its last run four minutes back and starts the next one. */
    private fun newSession() {
        session.end()
        val now = System.currentTimeMillis()
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putLong("Session.start", now - 250_000).putLong("Session.end", now - 240_000).commit()
        session.start()
    }

    private fun interstitial(): FullScreenAdsImpl {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        session = component.getSession()
        // online, on a build the config cache knows (an upgrade clears it), with the config cached today
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        component.bannerProvider.get().serviceDiscovery.baseUrl
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putLong("versionCode", component.getEnvironmentInfo().appVersionCode).putLong("lastUpdate", System.currentTimeMillis()).commit()
        val ads = JSONObject().put("iRWT", 60)
            .put("aC", JSONObject().put("iTs", JSONArray(listOf(0, 60))).put("iPTs", JSONArray(listOf(1, 1))).put("fIPT", 1))
        runBlocking { component.storageCache.get().put("remoteConfig", JSONObject().put("gts", 5).put("ad", ads).toString()) }
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val module = InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0))
        sdk = module.provider as O7AdsNavidad
        val unit = (module as AdsComponent).fullscreenProvider.get() as FullScreenAdsImpl
        await { unit.ads != null }
        // the session starts now
        newSession()
        return unit
    }

    private fun loads() = sdk.requests.count { it == "load" }

    @Test
    fun aLoadWaitsItsDelayAShownAdStartsTheCooldownAndANewSessionLoadsAgain() {
        val unit = interstitial()
        val outcomes = mutableListOf<String>()
        unit.load({ outcomes += "loaded" }, { outcomes += "load failed" })
        await(500) { false }
        assertEquals(0, loads())
        // after the load delay the SDK is asked; the stand-in's failure comes back to the caller
        await { outcomes.isNotEmpty() }
        assertEquals(listOf("load failed"), outcomes)
        assertEquals(1, loads())

        // no cooldown at the session start: the show reaches the SDK, whose failure starts none
        assertTrue(unit.show({ outcomes += "shown" }, { _, _ -> outcomes += "closed" }, { outcomes += "show failed" }))
        await { outcomes.size == 2 }
        assertEquals("show failed", outcomes.last())
        // the SDK reports an ad shown and dismissed: the cooldown starts, and a show does nothing
        unit.ShowAdCallback().onShown(null, "navidad", emptyMap())
        unit.ShowAdCallback().onDismissed("navidad", false)
        assertEquals(listOf("shown", "closed"), outcomes.takeLast(2))
        val presents = sdk.requests.count { it == "present" }
        assertFalse(unit.show({}, { _, _ -> }, {}))
        await(300) { false }
        assertEquals(presents, sdk.requests.count { it == "present" })

        // a new session drops the pending retry and the cooldown and loads after its delay
        newSession()
        await(500) { false }
        assertEquals(1, loads())
        await { loads() == 2 }
        assertEquals(2, loads())
        assertTrue(unit.show({}, { _, _ -> }, {}))
    }

    @Test
    fun timePausedDoesNotCountTowardsTheCooldown() {
        val unit = interstitial()
        unit.load({}, {})
        unit.show({}, { _, _ -> }, {})
        unit.ShowAdCallback().onDismissed("navidad", false)
        val before = unit.remainingCooldown
        // the pause shifts the times recorded before it (not in its own millisecond)
        Thread.sleep(20)
        controller.pause()
        Thread.sleep(1_500)
        controller.resume()
        assertTrue("$before -> ${unit.remainingCooldown}", unit.remainingCooldown > before - 500)
        assertFalse(unit.show({}, { _, _ -> }, {}))
    }
}
