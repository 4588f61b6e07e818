/*
 * Robolectric tests of how the uid step gets a uid from another app of the same publisher. The
 * first test starts the whole program against a local backend. It catches the launch of
 * UidRequestActivity and builds that activity from the caught intent. It then answers the
 * activity's request with a file URI and waits for the backend to record the sibling and the saved
 * uid. The second test builds the uid chain directly, runs its second provider through start and
 * result, and checks that nothing was launched.
 */
package app.uid

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config2.fake
import app.device.InstalledAppsProviderImpl
import app.module.AppModule
import app.module.FelisModulesProvider
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.compliance.api.ComplianceChecker
import com.ixtenix.felis.core.info.InstalledAppsProvider
import com.ixtenix.felis.core.info.uid.provider.UidRequestActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.inject.Provider
import subject.info.VendorInfo

@RunWith(RobolectricTestRunner::class)
class UidChainTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sibling = "com.examplestudio.sibling"
    /**
     * The component is built and set as AppComponent.component while the test object is
     * constructed, so it is in place before any test method or chain() reads it.
     */
    private val component = AppComponentImpl(AppModule(), app, app).also { AppComponent.component = it }

    /** The component's uid chain, with installed apps listed once compliance is ready. */
    private fun chain(): Array<UidProvider> {
        val state = fake<ComplianceChecker>("getState" to VendorInfo(mapOf("isSystemOptOut" to "false")))
        val ready = fake<Compliance>("getComplianceChecker" to state)
        // The Provider is a lambda, so each get() builds a new InstalledAppsProviderImpl over the
        // ready compliance fake and the component's dispatchers.
        val installed = Provider<InstalledAppsProvider> {
            InstalledAppsProviderImpl(app, ready, component.applicationDispatcher.get(), component.mainDispatcher.get())
        }
        // The returned array is indexed by position in the second test, so a change in the order
        // of providers changes what that test exercises.
        return FelisModulesProvider(
            component.appInfoProvider, component.contextProvider, installed, component.localeProvider, component.analytics,
            component.applicationDispatcher, component.mainDispatcher, component.ioDispatcher
        ).get()
    }

    /** A sibling app of the publisher that shows in the launcher and answers `<pkg>.UID`. */
    private fun installSibling(answersUid: Boolean) {
        val pm = shadowOf(app.packageManager)
        val launcher = ComponentName(sibling, "$sibling.Launcher")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        if (answersUid) {
            val share = ComponentName(sibling, "$sibling.UidShare")
            pm.addActivityIfNotPresent(share)
            // Implicit intents sent through startActivity only match filters that carry
            // CATEGORY_DEFAULT, so without it the sibling would not answer the action.
            pm.addIntentFilterForActivity(share, IntentFilter("$sibling.UID", "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /**
     * With Dispatchers.Unconfined the block runs at once on the calling thread until its first
     * suspension, and it resumes on whichever thread resumes it.
     */
    private fun <T> start(block: suspend () -> T) = CoroutineScope(Dispatchers.Unconfined).async { block() }

    /** Turns the main looper until [done]; the program's uid steps run on the main thread. */
    private fun turnUntil(done: () -> Boolean) {
        // The deadline is wall-clock time: after 10 s the loop stops even if done() is still
        // false, and result() then fails in getCompleted.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work on other threads move on between turns of the looper.
            Thread.sleep(5)
        }
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun <T> Deferred<T>.result(): T = also { d -> turnUntil { d.isCompleted } }.getCompleted()

    @Test
    fun siblingAppGivesItsUidFileThroughUidRequestActivity() {
        installSibling(answersUid = true)
        // A start with no uid of its own: the uid step asks the sibling through the trampoline activity.
        val backend = start.LocalBackend("""{"activeEventGroups":["uid"]}""")
        start.startProgram(backend)
        val asked = start.await("the uid request") {
            // nextStartedActivity removes each intent it returns, so any activity started before
            // the request is dropped while polling.
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == UidRequestActivity::class.java.name }
        }
        // Only create() runs, which is where the trampoline starts its request for a result.
        val trampoline = Robolectric.buildActivity(UidRequestActivity::class.java, asked).create().get()
        val request = shadowOf(trampoline).nextStartedActivityForResult
        assertEquals("$sibling.UID", request.intent.action)
        // With the config in (the active event groups), the sibling answers with a URI to its uid file.
        start.loadedConfig()
        val file = File(app.filesDir, "sibling.uid").apply { writeText("felis-sibling") }
        // The result intent carries a file URI whose contents the uid step is expected to report.
        shadowOf(trampoline).receiveResult(request.intent, Activity.RESULT_OK, Intent("$sibling.ACTION_RETURN_FILE").setData(Uri.fromFile(file)))
        backend.event("uid/from-o7-app") { it.getString("p1") == sibling }
        // The saved uid must equal the file text written above.
        backend.event("uid/save") { it.getString("p1") == "felis-sibling" }
        backend.server.shutdown()
    }

    @Test
    fun siblingWithoutAUidActivityEndsTheIntentSearch() {
        installSibling(answersUid = false)
        // The sibling has a launcher entry but no UID activity, so the second provider gives null.
        assertNull(start { chain()[1].provideUid() }.result())
        // peekNextStartedActivity leaves the list as it is; null means no activity was started at
        // all.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
