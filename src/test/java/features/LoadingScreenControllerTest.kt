/*
 * Checks the loading screen of a Robolectric-started MainActivity. The component and the three
 * init providers are built in the app's start order, and the screen must be showing as soon as the
 * activity is set up. After a progress report, the activity's readiness for messages and the
 * post-loading step, the screen must hide. Any progress report after that must fail with
 * IllegalStateException.
 */
package features

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.awaitMain

@RunWith(RobolectricTestRunner::class)
class LoadingScreenControllerTest {
    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts") }

    @Test
    fun theLoadingScreenShowsFromTheStartUntilThePostLoadingStepHidesIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The static component is replaced first, so this test does not reuse one left by an
        // earlier test in the same sandbox.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val loading = main.getLoadingScreen()
        assertTrue(loading.isShowing())

        loading.setProgress(0.5f)
        main.readyToReceiveMessages()
        loading.showPostLoadingDialog()
        // Hiding follows showPostLoadingDialog asynchronously, so the test polls with awaitMain
        // instead of asserting straight away.
        awaitMain { !loading.isShowing() }
        assertFalse(loading.isShowing())
        // once hidden the screen is gone; a late progress report is a programming error
        assertTrue(runCatching { loading.setProgress(1f) }.exceptionOrNull() is IllegalStateException)
    }
}
