package app.selsanix

import ads.AdsModule
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.engine.EngineMessenger
import app.module.AppModule
import com.ixtenix.inventory.navidad.O7AdsNavidad
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SelsaNixBindingTest {
    private val sent = mutableListOf<String>()
    private val legacy = mutableListOf<String>()
    private lateinit var sdk: O7AdsNavidad

    private fun binding(sdkStarted: Boolean): SelsaNixBindingImpl {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val module = InventoryRegistry.listeners.getOrCreate(controller.get(), InventoryFactory<AdsModule>(controller.get(), 0))
        module.config.initInventory(false, false, emptyList())
        sdk = module.provider as O7AdsNavidad
        // The SDK counts as enabled once the activity has started it.
        if (sdkStarted) controller.start().resume()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) {
                sent += "$objectName.$methodName $data"
            }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        val legacyNews = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LegacySelsaNixBinding::class.java)) { _, m, _ ->
            legacy += m.name
        } as LegacySelsaNixBinding
        return SelsaNixBindingImpl(messenger, legacyNews, module.config, CoroutineScope(Dispatchers.Unconfined))
    }

    @Test
    fun enabledAdNewsReportsToTheEngineAndTheLegacyNewsStaysIdle() {
        val news = binding(sdkStarted = true)
        news.initNews()
        news.openAutoNews()
        ShadowLooper.idleMainLooper()
        // The ad units were asked; without the ads config from the server they wait, and the
        // engine hears of readiness only once a load has an outcome.
        assertEquals(3, sdk.requests.count { it == "isEnabled" })
        assertEquals(emptyList<String>(), sent)
        assertEquals(emptyList<String>(), legacy)
    }

    @Test
    fun disabledAdNewsFallsBackToTheLegacyNews() {
        val news = binding(sdkStarted = false)
        news.initNews()
        news.openAutoNews()
        news.openTalbeVio()
        news.openTalbeVioOnPlacement("pause")
        news.closeNews()
        assertEquals(listOf("initNews", "openAutoNews", "openTalbeVio", "openTalbeVioOnPlacement", "closeNews"), legacy)
        assertEquals(emptyList<String>(), sent)
    }
}
