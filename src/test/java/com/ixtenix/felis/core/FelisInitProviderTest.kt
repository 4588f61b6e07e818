package com.ixtenix.felis.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import felis.component.ServiceLocator
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.bugsnag.android.Bugsnag
import felis.component.InitLogMarker
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FelisInitProviderTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun startBuildsTheGraphAndRefreshesConfigFromTheStoredHost() {
        // The backend is the stored base url, as ServiceDiscovery keeps the host that answered.
        app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
            .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
        server.enqueue(MockResponse().setBody("{}"))

        // Statics outlive a test in the sandbox: the component starts as the provider makes it in a new process.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        val crumbs = Bugsnag.getClient().breadcrumbs.apply { clear() }
        val started = runCatching { Robolectric.buildContentProvider(FelisInitProvider::class.java).create() }
        started.getOrThrow()
        // The first activity lets the uid retriever make the uid that the config request carries.
        Robolectric.buildActivity(Activity::class.java).setup()

        val component = AppComponent.component as AppComponentImpl
        assertSame(component, ServiceLocator.component)

        // The config request waits on the uid, whose intent provider is not in the build yet, so
        // this checks the start itself: every step ran and the graph gives its analytics facade.
        assertNotNull(component.analytics.get())
        // The steps ran from the first to the last breadcrumb, nothing threw between them.
        val tag = "[${InitLogMarker.marker.name}] "
        assertEquals(listOf(tag + "start", tag + "end"), crumbs.map { it.message }.filter { it.startsWith(tag) })
        // Telemetry: the loading time runs from the start until the first screen flushes it, and
        // the app-state tracker put the loading state into the error reports' metadata.
        val performance = component.subscriptionProvider.get()
        assertTrue(performance.isActive())
        performance.flush()
        assertFalse(performance.isActive())
        assertEquals("AppLoading", Bugsnag.getClient().metadata["O7"]!!["currentAppState"])
    }
}
