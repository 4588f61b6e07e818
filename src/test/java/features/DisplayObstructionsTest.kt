package features

import androidx.fragment.app.FragmentActivity
import app.component2.AppComponent
import app.config2.ConfigImpl
import app.config2.HeldConfigRepository
import app.config2.parseConfig
import app.device.DeviceInfoProvider
import app.device.EnvironmentInfo
import app.engine.EngineMessenger
import app.obstructions.DisplayObstructions
import app.obstructions.DisplayObstructionsFactory
import app.di3.ActivityLifecycleScopeProvider
import app.di3.ActivityScopeProvider
import app.di3.ObstructionsBindingFactory
import dagger.internal.InstanceFactory
import com.squareup.moshi.Moshi
import injection.MoshiJsonSerializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

/** The app component reduced to what the obstructions factory asks for: config, environment, dispatcher. */
private class ObstructionsComponent(configJson: String, model: String) : AppComponent() {
    private val config = ConfigImpl(HeldConfigRepository(parseConfig(configJson)), MainScope())
    private val deviceInfo = proxy<DeviceInfoProvider> {
        when (it) { "getModel" -> model; "getManufacturer" -> "Google"; "getDisplayScale" -> 1f; else -> null }
    }
    private val environmentInfo = proxy<EnvironmentInfo> { if (it == "getDeviceInfo") deviceInfo else null }
    override fun getConfig() = config
    override fun getEnvironmentInfo() = environmentInfo
    override fun getDefaultDispatcher() = Dispatchers.Unconfined
    private val serializer = MoshiJsonSerializer { Moshi.Builder().build() }
    override fun getPreferences() = serializer
    override fun getAdConfig() = error("not used")
    override fun getApplicationScope() = error("not used")
    override fun getApplicationDispatcher() = error("not used")
    override fun getDefaultScope() = error("not used")
    override fun getIoScope() = error("not used")
    override fun getMainScope() = error("not used")
    override fun getMainDispatcher() = error("not used")
    override fun getSingleThreadDispatcher() = error("not used")
    override fun getSession() = error("not used")
}

@RunWith(RobolectricTestRunner::class)
class DisplayObstructionsTest {
    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts") }

    private fun obstructionsFor(configJson: String, model: String): Pair<FragmentActivity, DisplayObstructions> {
        AppComponent.component = ObstructionsComponent(configJson, model)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val obstructions = DisplayObstructionsFactory.getInstance(activity)
        assertSame(obstructions, DisplayObstructionsFactory.getInstance(activity))
        obstructions.onAttachedToWindow()
        ShadowLooper.idleMainLooper()
        return activity to obstructions
    }

    @Test
    fun configuredObstructionsReachTheEngineWithTheirSafeArea() {
        val (activity, obstructions) =
            obstructionsFor("""{"dI":{"dOI":{"oA":true,"o":"portrait","os":[{"r":"100,0,220,24","t":false}]}}}""", "Pixel")
        val sent = mutableListOf<String>()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) { sent += "$objectName.$methodName $data" }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }

        // as MainActivityComponent joins it: the activity's obstructions, the messenger, the activity's scope
        val holder = InstanceFactory.create(activity)
        val binding = ObstructionsBindingFactory(ActivityScopeProvider(holder), { messenger }, holder, ActivityLifecycleScopeProvider(holder)).get()
        ShadowLooper.idleMainLooper()

        val json = """{"orientation":"Portrait","obstructions":[{"x":100,"y":0,"width":120,"height":24,"transparent":false}],""" +
            """"safeArea":{"top":24,"bottom":0,"left":0,"right":0}}"""
        assertEquals(json, binding.getDisplayObstructionsInfo())
        assertEquals("NativeInterface._OnDisplayObstructionsInfoChange $json", sent.last())
    }

    @Test
    fun withoutConfigTheModelTableAnswersAndAreasTouchingACornerLeaveNoInset() {
        val (_, obstructions) = obstructionsFor("""{}""", "ONEPLUS A6013")

        val detailed = obstructions.detailedObstructions.value
        assertEquals(listOf("0,0,0,80"), detailed.obstructionAreas.map { "${it.left},${it.top},${it.right},${it.bottom}" })
        assertEquals(DisplayObstructions.SafeArea(top = 0, bottom = 0, left = 0, right = 0), detailed.safeArea)
    }
}
