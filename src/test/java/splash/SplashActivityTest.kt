/*
 * Runs SplashActivity under Robolectric and reads the intent it starts next. A launcher start goes
 * on to MainActivity and finishes the splash. A new-document launch relaunches the splash with the
 * clear-top and single-top flags and finishes. A splash that is started but not resumed holds back
 * the next screen until it is resumed.
 */
package splash

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import felis.component.ServiceLocator
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs before each test, so the activities in that test find a new graph through both
     * AppComponent and ServiceLocator.
     */
    @Before
    fun component() {
        // As FelisInitProvider makes them at the process start.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        ServiceLocator.component = AppComponent.component
    }

    @Test
    fun launcherShowsSplashThenStartsMainActivity() {
        // The launcher's intent comes from the manifest; the !! fails the test if the package
        // declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // No splash animation in the resources: the next screen follows at once.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("com.ixtenix.felis.MainActivity", shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newDocumentLaunchRelaunchesTheLauncherInItsTask() {
        val intent = Intent(app, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        // Only create() runs, so the relaunch and finish checked below happen during creation.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).create().get()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Masking the flags keeps only the two bits under test, so other flags on the relaunch
        // intent do not change the result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun nextScreenWaitsWhileThePausedSplashIsResumedAgain() {
        // create().start() without resume() leaves the splash started but not yet resumed.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start()
        // The animation step runs while the splash is not yet resumed: the launch waits.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)

        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.ixtenix.felis.MainActivity", shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }
}
