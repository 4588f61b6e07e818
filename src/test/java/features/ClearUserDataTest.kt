package features

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.Destination
import app.navigation.NavigationProvider
import app.network.UserStateFactory
import com.ixtenix.felis.navigation.Navigation
import felis.component.ServiceLocator
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClearUserDataTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun dataIsClearedOnlyAfterBothConfirmationsWithASignedRequest() {
        // The backend is the stored base url, as ServiceDiscovery keeps the host that answered.
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
        // a later run of the same build: the config's upgrade step keeps the stored host
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putLong("versionCode", 1).commit()
        server.enqueue(MockResponse().setBody("{}"))
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        component.deferredCore.get()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the dialogs are screens of the activity's navigation: recorded here, answered by the test
        val dialogs = mutableListOf<Pair<Destination, Int?>>()
        val listeners = mutableListOf<Navigation.ResultHandler>()
        val navigation = Proxy.newProxyInstance(Navigation::class.java.classLoader, arrayOf(Navigation::class.java)) { _, m, args ->
            when {
                m.name == "navigate" && args[0] is Destination -> dialogs += (args[0] as Destination) to (args[1] as Int?)
                m.name == "addResultListener" -> listeners += args.last() as Navigation.ResultHandler
                m.name == "removeResultListener" -> listeners -= args[0] as Navigation.ResultHandler
            }
            null
        } as Navigation
        NavigationProvider.navigationHolder.getOrCreate(activity) { navigation }
        fun answer(requestCode: Int, resultCode: Int) {
            listeners.toList().forEach { it.onActivityResult(requestCode, resultCode, null) }
            ShadowLooper.idleMainLooper()
        }

        // as MultiActionSupplier(3) builds it for the activity
        UserStateFactory(component, activity).userState.clearUserData()
        ShadowLooper.idleMainLooper()
        assertEquals(155, dialogs.single().second)
        assertEquals("Delete your data?", dialogs.single().first.params!!["title"])

        answer(155, 2) // cancel: nothing more happens
        assertEquals(1, dialogs.size)
        answer(155, 1)
        assertEquals(156, dialogs.last().second)
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))

        answer(156, 1)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/rest/user-state/v1/clean-user-data", request.requestUrl!!.encodedPath)
        assertTrue(request.requestUrl!!.queryParameterNames.containsAll(listOf("uid", "s", "t")))
        assertTrue(listeners.isEmpty())

        // the backend refuses: the user is told, with the failure dialog
        server.enqueue(MockResponse().setResponseCode(500))
        UserStateFactory(component, activity).userState.clearUserData()
        ShadowLooper.idleMainLooper()
        answer(155, 1)
        answer(156, 1)
        val end = System.currentTimeMillis() + 5000
        while (dialogs.last().second != 157 && System.currentTimeMillis() < end) { Thread.sleep(10); ShadowLooper.idleMainLooper() }
        assertEquals(157, dialogs.last().second)
        assertEquals("Something went wrong", dialogs.last().first.params!!["title"])
    }
}
