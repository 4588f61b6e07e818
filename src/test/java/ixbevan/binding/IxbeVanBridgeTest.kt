package ixbevan.binding

import ads.NavidadInventoryProvider
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import app.ixbevan.IxbeVanAd
import com.ixtenix.inventory.navidad.O7AdsNavidad
import dagger.internal.InstanceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IxbeVanBridgeTest {

    @Test
    fun engineRequestsReachTheSdkAndClosingTellsTheEngine() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sdk = NavidadInventoryProvider.Holder.instance.get() as O7AdsNavidad
        val bubble = IxbeVanAd(CoroutineScope(Dispatchers.Unconfined), sdk, activity)
        // AdInventoryImpl waits for the app component; only the dream bubble is asked for here.
        val inventory = java.lang.reflect.Proxy.newProxyInstance(
            AdInventory::class.java.classLoader, arrayOf(AdInventory::class.java)
        ) { _, method, _ -> if (method.name == "getIxbeVan") bubble else throw UnsupportedOperationException(method.name) } as AdInventory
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
        assertEquals(emptyList<String>(), sent)
        bridge.closeIxbeVan()

        assertEquals(listOf("loadIxbeVan", "showIxbeVan", "closeIxbeVan"), sdk.requests)
        assertEquals(listOf("NativeInterface.SetIxbeVanClosed"), sent)
    }
}
