package uid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.config2.RecordingAnalytics
import app.uid.GeneratedUidProvider
import app.uid.LocalFileUidProvider
import app.uid.PreferencesUidProvider
import app.uid.UidProvider
import com.ixtenix.felis.core.info.uid.share.LocalUidFileProviderActivity
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UidRetrieverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("felis", Context.MODE_PRIVATE)
    private val analytics = RecordingAnalytics()
    private val localFile = LocalFileUidProvider(app, analytics, Dispatchers.Unconfined)

    private fun retriever() = UidRetrieverImpl(
        { arrayOf<UidProvider>(GeneratedUidProvider(analytics)) }, PreferencesUidProvider(Lazy { prefs }), localFile,
        analytics, CoroutineScope(Dispatchers.Unconfined), { Dispatchers.Unconfined }
    )

    @Test
    fun firstActivityGeneratesSavesAndSharesTheUid() {
        val retriever = retriever()
        retriever.register(app)
        Robolectric.buildActivity(Activity::class.java).create()

        val uid = runBlocking { retriever.awaitUid() }
        assertTrue(uid, uid.startsWith("felis-") && uid.length == 42)
        assertEquals(uid, prefs.getString("PreferencesUidProvider.uid", null))
        assertEquals(uid, File(app.filesDir, ".uid").readText())
        assertEquals(listOf("uid/generate", "uid/save"), analytics.events.map { "${it.groupId}/${it.eventId}" })

        // Another app asking for the uid gets a readable content URI to the file.
        val share = Robolectric.buildActivity(LocalUidFileProviderActivity::class.java, Intent("${app.packageName}.UID")).create().get()
        val result = shadowOf(share).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        assertEquals("${app.packageName}.o7uid.fileprovider", result.data!!.authority)
        assertEquals(uid, app.contentResolver.openInputStream(result.data!!)!!.bufferedReader().readText())
    }

    @Test
    fun uidFileWinsOverTheChainAndSetUidTellsListeners() {
        File(app.filesDir, ".uid").writeText("felis-from-file")
        val retriever = retriever()
        retriever.register(app)
        Robolectric.buildActivity(Activity::class.java).create()
        assertEquals("felis-from-file", runBlocking { retriever.awaitUid() })
        assertTrue(analytics.events.none { it.eventId == "generate" })

        val heard = mutableListOf<String>()
        retriever.addListener(object : UidRetriever.UidListener { override fun onUidChanged(uid: String) { heard += uid } })
        runBlocking { retriever.setUid("felis-new") }
        assertEquals(listOf("felis-new"), heard)
        assertEquals("felis-new", File(app.filesDir, ".uid").readText())
        assertTrue(analytics.events.any { it.eventId == "change" && it.param1 == "felis-new" && it.param2 == "felis-from-file" })
    }

    @Test
    fun shareActivityCancelsWithoutAUidFile() {
        val share = Robolectric.buildActivity(LocalUidFileProviderActivity::class.java).create().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).resultCode)
    }
}
