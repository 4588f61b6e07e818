/*
 * Checks, in Robolectric against a local backend, that a full program start yields a uid and
 * stores it in preferences and in a .uid file, which another app can read through
 * LocalUidFileProviderActivity. startedUid starts the program and returns the retriever with the
 * uid it settled on. The tests read the file through uidFile and confirm the backend got the uid
 * events.
 */
package uid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import com.ixtenix.felis.core.info.uid.share.LocalUidFileProviderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import start.LocalBackend
import start.await
import start.startProgram

@RunWith(RobolectricTestRunner::class)
class UidRetrieverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JSON config the local backend is built with. Each test gets its own backend, since the class
     * is instantiated per test.
     */
    private val backend = LocalBackend("""{"gts":5,"activeEventGroups":["uid"]}""")

    /**
     * Shuts the backend's server after every test, so the next test does not find it still
     * serving.
     */
    @After
    fun stop() = backend.server.shutdown()

    /** The uid the program's retriever resolves at a full start. */
    private fun startedUid(): Pair<UidRetriever, String> {
        startProgram(backend)
        // The retriever is taken from the started program's component, so the test sees the
        // instance the start used.
        val retriever = (AppComponent.instance as AppComponentImpl).adManager.get()
        // Waits through await until the retriever's uid is non-null, because resolving it does not
        // finish within startProgram.
        return retriever to await("the uid") { retriever.uid }
    }

    /**
     * Gives the file's text, or null while the file does not exist, which lets await keep waiting.
     */
    private fun uidFile() = File(app.filesDir, ".uid").takeIf { it.exists() }?.readText()

    @Test
    fun theFirstStartGeneratesSavesAndSharesTheUid() {
        val uid = startedUid().second
        // The length check works out as 6 for the prefix plus 36 more characters, 42 in all.
        assertTrue(uid, uid.startsWith("felis-") && uid.length == 42)
        assertEquals(uid, app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).getString("PreferencesUidProvider.uid", null))
        // The file is written after the uid is known, so its content is awaited rather than read
        // once.
        await("the uid file") { uidFile()?.takeIf { it == uid } }
        backend.event("uid/generate")
        backend.event("uid/save")

        // Another app asking for the uid gets a readable content URI to the file.
        val share = Robolectric.buildActivity(LocalUidFileProviderActivity::class.java, Intent("${app.packageName}.UID")).create().get()
        val result = shadowOf(share).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        assertEquals("${app.packageName}.o7uid.fileprovider", result.data!!.authority)
        assertEquals(uid, app.contentResolver.openInputStream(result.data!!)!!.bufferedReader().readText())
    }

    @Test
    fun theUidFileWinsOverTheChainAndSetUidReplacesIt() {
        // Writing the file before the start makes it already present when the retriever resolves.
        File(app.filesDir, ".uid").writeText("felis-from-file")
        val (retriever, uid) = startedUid()
        assertEquals("felis-from-file", uid)
        // With Dispatchers.Unconfined, setUid starts on the test thread, but the file is still
        // awaited because the write can finish later.
        CoroutineScope(Dispatchers.Unconfined).launch { retriever.setUid("felis-new") }
        await("the new uid file") { uidFile()?.takeIf { it == "felis-new" } }
        // The change event must carry the new uid as p1 and the replaced one as p2.
        backend.event("uid/change") { it.optString("p1") == "felis-new" && it.optString("p2") == "felis-from-file" }
    }

    @Test
    fun shareActivityCancelsWithoutAUidFile() {
        // No file exists in this test, so the activity ends with RESULT_CANCELED.
        val share = Robolectric.buildActivity(LocalUidFileProviderActivity::class.java).create().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).resultCode)
    }
}
