/*
 * Checks, under Robolectric, the environment info the app component builds: values drawn from the
 * manifest, resources, Build fields, locale and storage, the query params built on it, and the
 * first-launch flag kept in storage. The second test registers launcher packages through the
 * shadow package manager, then asks the environment factory which packages it lists as installed
 * apps and what build name it reads from each. The launcher helper runs before the factory is
 * asked, so its packages are there when the factory queries them.
 */
package app.device

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.consent.startCompliance
import app.module.AppModule
import com.ixtenix.felis.core.info.AppBuildType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class EnvironmentInfoTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun componentEnvironmentInfoReadsManifestResourcesAndStorage() {
        // The locale and Build fields are set before the component is built. The expected values
        // follow from them: the model joins manufacturer and model with a space ("Acme rocket"),
        // and the country code lowercases language and country with a hyphen ("en-us").
        Locale.setDefault(Locale.US)
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("rocket")
        val component = AppComponentImpl(AppModule(), app, app)
        val info = component.getEnvironmentInfo()
        // Compliance started as the program's start does it.
        AppComponent.component = component
        startCompliance(app, component.complianceProvider.get())
        // The instance is the same one after compliance starts, so the component hands out one
        // cached environment info rather than building a new one per call.
        assertSame(info, component.getEnvironmentInfo())

        assertEquals("com.ixtenix.coloring", info.appId)
        assertEquals("Android", info.platform)
        assertEquals("1.0", info.getAppVersion())
        assertEquals(AppBuildType.DEBUG, info.getAppBuildType())
        assertEquals(180L, info.getSessionTimeout())
        assertEquals("Acme rocket", info.getDeviceModel())
        assertEquals("en-us", info.countryCode)
        assertEquals("unknown", info.installerPackageName)
        assertEquals(1L, info.appVersionCode)
        // The query params built on it: no uid yet, the app id, and age gate passed (not a minor).
        assertEquals(
            linkedMapOf<String, Any?>("uid" to "null", "utm_source" to "com.ixtenix.coloring", "aGP" to true),
            component.networkStatus.get().getParams()
        )
        // isFirstLaunch suspends, so runBlocking runs it on the test thread. On fresh storage it
        // answers true, and the second component's false answer shows the launch was recorded in
        // storage.
        assertTrue(runBlocking { info.isFirstLaunch() })
        // A second component over the same storage is no longer on its first launch.
        assertFalse(runBlocking { AppComponentImpl(AppModule(), app, app).getEnvironmentInfo().isFirstLaunch() })
    }

    @Test
    fun installedAppsKeepTrustedLauncherPackagesAndReadTheBuildName() {
        // The second package's main activity is named with a ".huawei" suffix, which getBuildName
        // reads as "huawei". The unrelated package keeps the default ".Main" activity.
        launcher("com.ixtenix.other", "com.ixtenix.identify.build.huawei")
        launcher("org.unrelated.game")
        val apps = AppComponentImpl(AppModule(), app, app).environmentFactory.get()

        // Without the compliance wait, which waits for the state from the compliance server.
        val found = runBlocking { apps.getInstalledApps(false, false) }.map { it.packageName }
        // the app itself is a launcher of a trusted package too
        assertEquals(listOf("com.ixtenix.coloring", "com.ixtenix.other"), found)
        assertEquals("huawei", runBlocking { apps.getBuildName("com.ixtenix.other") })
        // A package outside the kept list still yields "google", the build name used when none is
        // read.
        assertEquals("google", runBlocking { apps.getBuildName("org.unrelated.game") })
    }

    /**
     * Registers a package with one activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, so
     * launcher queries through the package manager find it. The activity name defaults to the
     * package name plus ".Main".
     */
    private fun launcher(packageName: String, activity: String = "$packageName.Main") {
        val pm = shadowOf(app.packageManager)
        val component = ComponentName(packageName, activity)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
        pm.addOrUpdateActivity(ActivityInfo().apply { this.packageName = packageName; name = activity })
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
