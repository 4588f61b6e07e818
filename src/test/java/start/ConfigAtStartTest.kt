package start

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config3.ConfigResult
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A full start (the manifest's providers in order, then the launcher and the activity it starts)
 * fetches the remote config: the registered compliance SDK is started, the uid is resolved, the
 * config is POSTed to the stored backend host and loaded, then the compliance state is updated; the
 * stored analytics events are uploaded to the host stored last.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigAtStartTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val requests = CopyOnWriteArrayList<String>()
    private val eventHosts = CopyOnWriteArrayList<Int>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.substringBefore('?')
                requests += path
                if (path == "/rest/data/v3/events") eventHosts += request.requestUrl!!.port
                return when (path) {
                    "/rest/talkingFriends/v5" -> MockResponse().setBody("""{"clientCountryCode":"SI","gts":5}""")
                    "/rest/compliance/v1/evaluate" -> MockResponse().setBody("""{"aR":"ROTW"}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        start()
    }
    private val later = MockWebServer().apply { dispatcher = server.dispatcher; start() }

    @Before
    fun setUp() {
        System.setProperty("robolectric.createActivityContexts", "true")
        laterRunOnline(app, server)
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        server.shutdown()
        later.shutdown()
    }

    @Test
    fun fullStartPostsTheConfigToTheStoredHostLoadsItAndThenUpdatesComplianceState() {
        val pm = app.packageManager
        val providers = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).map { it.value }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        // Service discovery stores another host later in the run (the one that answered last).
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putString("ServiceDiscovery.appBaseUrl", later.url("/").toString().trimEnd('/')).commit()
        var intent = pm.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            intent = shadowOf(app).nextStartedActivity
        }
        val component = AppComponent.instance as AppComponentImpl
        val config = component.config.get()
        val compliance = component.complianceProvider.get()
        val deadline = System.currentTimeMillis() + 20_000
        val events = "/rest/data/v3/events"
        while ((compliance.subjectDataSource.subjectId != "ROTW" || events !in requests) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(component.getEnvironmentInfo().uid)
        assertEquals(ConfigResult.Success, config.getConfigState().value)
        // The config first, then the compliance state, which the SDK took; the analytics events go
        // to the host stored last, as the app component's other APIs do.
        assertEquals(listOf("/rest/talkingFriends/v5", "/rest/compliance/v1/evaluate"), requests.distinct() - events - "/rest/data/v3/heartbeat-event")
        assertEquals(setOf(later.port), eventHosts.toSet())
        assertEquals("ROTW", compliance.subjectDataSource.subjectId)
        // The SDK's pages carry the host's uid as its publisher-provided id.
        val core = com.a11.compliance.api.Compliance.instance as app.compliance.callbacks.ComplianceImpl
        assertEquals(component.getEnvironmentInfo().uid, core.complianceSettingsRepository.value)
    }
}
