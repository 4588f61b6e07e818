package start

import android.app.Application
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.unity3d.player.UnityPlayer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program as the system would: the manifest's content providers in their order, then
 * the launcher activity and the activity it starts next, printing each step.
 * Run alone with `mvn -B -o test -Dtest=StartProgramTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgramTest {

    private fun step(text: String) = println("[start] $text")

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts") }

    private fun classOrNull(name: String) = runCatching { Class.forName(name) }.getOrNull()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        UnityPlayer.messages.clear()
        val pm = app.packageManager
        val providers = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Android creates providers by descending initOrder, then in manifest order.
        val ordered = providers.withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).map { it.value }
        assertEquals(
            listOf("ErrorReportingInitProvider", "FelisBillingInitProvider", "FelisInitProvider"),
            ordered.take(3).map { it.name.substringAfterLast('.') }
        )
        // Statics outlive a test in the sandbox: the app component starts as FelisInitProvider makes
        // it in a new process.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        for (info in ordered) {
            val cls = classOrNull(info.name)
            if (cls == null) {
                step("provider ${info.name}: not in the build yet, skipped")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val created = runCatching { Robolectric.buildContentProvider(cls as Class<ContentProvider>).create(info) }
            val missing = created.exceptionOrNull()?.message.orEmpty()
            if (missing.endsWith("is not in the build yet")) {
                // A binding of the app graph whose class is not in the build yet: the start stops here.
                step("provider ${info.name}: stopped in onCreate: $missing")
                return
            }
            created.getOrThrow()
            step("provider ${info.name}: created")
        }

        // Hook: the launcher (splash) and MainActivity start here once they are in the build.
        var intent = pm.getLaunchIntentForPackage(app.packageName)
        if (intent == null) step("no launcher activity in the manifest yet")
        var started: android.app.Activity? = null
        while (intent != null) {
            val cls = classOrNull(intent.component!!.className)
            if (cls == null) {
                step("activity ${intent.component!!.className}: not in the build yet, stopped")
                break
            }
            @Suppress("UNCHECKED_CAST")
            started = Robolectric.buildActivity(cls as Class<android.app.Activity>, intent).setup().get()
            step("activity ${cls.name}: started")
            intent = shadowOf(app).nextStartedActivity
        }
        // The engine, as it does once its own loading is done: it says it is ready, then asks for the
        // post-loading dialog; the start-up flow's end lets the queued messages through.
        val main = started as com.ixtenix.felis.MainActivity
        main.readyToReceiveMessages()
        Thread.sleep(200)
        assertEquals(emptyList<UnityPlayer.Message>(), UnityPlayer.messages)
        main.getLoadingScreen().showPostLoadingDialog()
        val expected = listOf("_OnDisplayObstructionsInfoChange", "_OnPostLoadingDialogClosed")
        for (i in 1..50) {
            if (UnityPlayer.messages.toList().map { it.method }.containsAll(expected)) break
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        assertEquals(expected.toSet(), UnityPlayer.messages.toList().map { it.method }.filter { it in expected }.toSet())
        UnityPlayer.messages.forEach { step("engine message ${it.gameObject}.${it.method}(${it.message})") }
        // With no config yet, the start-up flow did not wait for a splash ad.
        assertTrue(com.bugsnag.android.Bugsnag.getClient().breadcrumbs.any { it.message == "[LorneTia] onStart() completed" })
    }
}
