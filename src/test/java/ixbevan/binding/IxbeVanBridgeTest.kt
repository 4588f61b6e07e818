package ixbevan.binding

import ads.AdsModule
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import com.ixtenix.inventory.navidad.O7AdsNavidad
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IxbeVanBridgeTest {

    @Test
    fun engineRequestsReachTheSdkAndClosingTellsTheEngine() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The activity's inventory as the program builds it, through the app component.
        val app = activity.application
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val module = InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0))
        val sdk = module.provider as O7AdsNavidad
        val inventory: AdInventory = module.config
        val sent = mutableListOf<String>()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) {
                sent += "$objectName.$methodName"
            }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        val layout = RelativeLayout(activity).apply { addView(FrameLayout(activity)) }
        val bridge = IxbeVanBindingFactory(
            InstanceFactory.create(layout), InstanceFactory.create(messenger), InstanceFactory.create(inventory)
        ).get() as IxbeVanBridge

        bridge.loadIxbeVan()
        bridge.openIxbeVan()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), sent)
        bridge.closeIxbeVan()
        // The ad's calls run on the app scope, off the main thread: wait for the last one.
        val until = System.currentTimeMillis() + 5_000
        while (synchronized(sdk.requests) { "closeIxbeVan" !in sdk.requests } && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        assertEquals(setOf("loadIxbeVan", "showIxbeVan", "closeIxbeVan"), synchronized(sdk.requests) { sdk.requests.filter { it.endsWith("IxbeVan") }.toSet() })
        assertEquals(listOf("NativeInterface.SetIxbeVanClosed"), sent)
    }
}
