package features

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config3.ConfigResult
import app.config3.UserSupport
import app.engine.EngineMessenger
import app.module.AppModule
import app.navigation.Destination
import app.navigation.NavigationProvider
import app.usersupport.UserSupportComponent
import app.usersupport.UserSupportComponent2
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment
import dialogs.UserSupportImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class UserSupportTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private val messages = mutableListOf<String>()
    private val navigated = mutableListOf<Destination>()
    private var remote: UserSupport? = UserSupport("support/center", "support/contact", isNewMessagePending = false)
    private val state = MutableLiveData<ConfigResult>()

    @After
    fun stop() = server.shutdown()

    private inline fun <reified T> proxy(crossinline handler: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> handler(m.name, a) } as T

    /** The remote config stand-in: the user support section and the load state. */
    private val config = proxy<Config> { name, _ -> when (name) { "getUserSupport" -> remote; "getConfigState" -> state; else -> null } }

    /** An activity whose navigation records the destinations, on an app component whose support site is the local server. */
    private fun activity(): FragmentActivity {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        // the stored base URL, set once the core preferences have run their migrations, on a build
        // the remote config cache knows (an upgrade clears the stored host)
        component.bannerProvider.get().serviceDiscovery.baseUrl
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putLong("versionCode", component.getEnvironmentInfo().appVersionCode).commit()
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NavigationProvider.navigationHolder.getOrCreate(activity) {
            proxy<Navigation> { name, args -> if (name == "navigate") navigated += args!![0] as Destination; null }
        }
        return activity
    }

    /** The helper writes on the app's IO dispatcher: idle the main looper until [done]. */
    private fun await(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 3_000
        while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    @Test
    fun supportCenterPendingMessageAndItsChangeReachTheEngine() {
        val activity = activity()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) { messages += "$methodName $data" }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        // as UserSupportComponent.getSettings and OutsideTouchListenerFactory build them, over the config stand-in
        val component = UserSupportComponent(AppComponent.getInstance(), activity)
        val settings = usersupport.UserSupportImpl(component.createHelper(), activity, config, CoroutineScope(Dispatchers.Main.immediate))
        val binding = UserSupportImpl(messenger, settings)

        assertTrue(binding.isAvailable())
        assertFalse(binding.isMessagePending())

        // a loaded config saying a message waits: stored and told to the engine once
        remote = remote!!.copy(isNewMessagePending = true)
        state.value = ConfigResult.Success
        await { messages.isNotEmpty() }
        state.value = ConfigResult.Success
        await { false }
        assertTrue(binding.isMessagePending())
        assertEquals(listOf("_OnUserSupportMessagePendingChange true"), messages)

        // the support center: the flag is cleared first, then the signed page on the support site opens
        binding.showCenter()
        await { navigated.isNotEmpty() }
        assertEquals("_OnUserSupportMessagePendingChange false", messages.last())
        assertFalse(binding.isMessagePending())
        val url = navigated.single().params!!["url"] as String
        assertTrue(url, url.startsWith(server.url("/support/center").toString() + "?"))
        assertEquals("O7UserSupport", navigated.single().params!!["sourceVendorId"])

        // the pending-message dialog
        binding.showPendingMessage()
        await { navigated.size == 2 }
        assertEquals(Destination.UserSupportDialog.userSupportInstance, navigated.last())
    }

    @Test
    fun thePendingMessageDialogOpensTheContactFormOnTheSupportSite() {
        val activity = activity()
        // the activity's user support component, with the config stand-in in place of the app's config
        usersupport.events.getOrCreate(activity) {
            val real = UserSupportComponent(AppComponent.getInstance(), activity)
            object : UserSupportComponent2 by real {
                override fun showDialog(dialogFragment: UserSupportDialogFragment) {
                    real.showDialog(dialogFragment)
                    dialogFragment.config = config
                }
            }
        }
        val dialog = UserSupportDialogFragment()
        dialog.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()

        assertEquals("You have a new message from Ixtenix.", dialog.binding.messageText.text.toString())
        dialog.binding.newMessageButton.performClick()
        await { navigated.isNotEmpty() }
        val url = navigated.single().params!!["url"] as String
        assertTrue(url, url.startsWith(server.url("/support/contact").toString() + "?"))
    }
}
