package app.inventory.ads

import ads.AdsModule
import android.app.Application
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.banner.BannerAdFactory
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.engine.EngineMessenger
import app.factory.AppStateMetadataTracker
import app.module.AppModule
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.engine.inventory.InventoryBinding
import com.ixtenix.inventory.navidad.O7AdsNavidad
import dagger.internal.InstanceFactory
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import loadingscreen2.LoadingScreenController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FelisInventoryBindingTest {
    private val sent = mutableListOf<String>()
    private val messenger = object : EngineMessenger {
        override fun sendMessage(objectName: String, methodName: String, data: String) {
            sent += "$objectName.$methodName $data".trim()
        }
        override fun onEngineReady() = Unit
        override fun onLifecycleReady() = Unit
    }
    private lateinit var component: AppComponent
    private lateinit var activity: FragmentActivity
    private lateinit var module: AdsModule

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        module = InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0))
    }

    private inline fun <reified T> stand(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    private val container by lazy { RelativeLayout(activity).apply { addView(FrameLayout(activity)) } }

    private fun binding(paid: Boolean) = FelisInventoryBinding(
        activity, module.config, container, component.getConfig(), messenger,
        stand<BillingBinding> { if (it == "isPaidUser") paid else null }, component.getAdConfig(),
        AppStateMetadataTracker(component.getEnvironmentInfo(), component.getDefaultScope()),
        BannerAdFactory(activity, stand { null }), activity, stand { null },
        InstanceFactory.create(stand<InventoryBinding.IxbeVanBinding> { null }), component.getPreferences(),
        LoadingScreenController(messenger, activity, null), null,
    )

    @Test
    fun theEngineHearsOfAdsThatCannotBeShownAndPaidUsersGetNone() {
        val binding = binding(paid = false)
        assertTrue(binding.isAdsEnabled)
        binding.loadRewardedAd()
        binding.showRewardedAd()
        binding.showInterstitialAd()
        binding.isBannerAdVisible = true
        ShadowLooper.idleMainLooper()
        assertTrue(binding.isBannerAdVisible)
        container.layout(0, 0, 320, 50)
        ShadowLooper.idleMainLooper()
        // The SDK stand-in never fills a unit, so each show fails back to the engine.
        assertEquals(listOf(
            "NativeInterface._NativeDialogCancelled",
            "NativeInterface._OnRewardedAdClosed {\"result\":\"error\",\"adProvider\":\"navidad\",\"reward\":false}",
            "NativeInterface._NativeDialogCancelled",
            "NativeInterface._OnInterstitialAdClosed {\"result\":\"error\",\"adProvider\":\"navidad\"}",
            // The width is the container's; the height is the SDK's banner height, none here.
            "NativeInterface._SetBannerAdHeight 0", "NativeInterface._SetBannerAdWidth 320",
        ), sent)
        assertTrue((module.provider as O7AdsNavidad).requests.contains("showBanner"))

        val paid = binding(paid = true)
        assertFalse(paid.isAdsEnabled)
        paid.isBannerAdVisible = true
        assertFalse(paid.isBannerAdVisible)
    }

    @Test
    fun theGameWallWithoutItsViewCancelsTheEngineDialog() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val wall = GameWallBindingImpl(activity, messenger, stand { false }, module.config, null, scope, scope, component.getPreferences())
        wall.ShowGameWall()
        wall.LoadGameWallIconAds()
        wall.ShowGameWallIconAd("a1")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("NativeInterface._NativeDialogCancelled"), sent)
    }
}
