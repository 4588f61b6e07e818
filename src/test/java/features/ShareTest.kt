/*
 * Checks the file manager of a started MainActivity. shareText and shareFile each start an
 * ACTION_CHOOSER that wraps an ACTION_SEND intent. A video is served through the package's o7share
 * file provider, so the receiving app can read its bytes. A missing file is reported to the engine
 * as _OnShareFileError and starts nothing, and saving to the gallery throws IllegalStateException.
 */
package features

import android.content.Intent
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.awaitMain
import start.startedMainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val server = MockWebServer()

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    @Test
    fun textAndVideoGoThroughOneChooserTheVideoThroughTheShareFileProviderAndAMissingOneIsReported() {
        val activity = startedMainActivity(server)
        val fileManager = activity.getFileManager()
        // Polls until the activity has started something and returns it. nextStartedActivity also
        // removes the intent it returns, so each call sees only the next one.
        fun sent(): Intent? { var started: Intent? = null; awaitMain { started = shadowOf(activity).nextStartedActivity; started != null }; return started }

        fileManager.shareText("Title", "Hello")
        val text = sent()!!
        assertEquals(Intent.ACTION_CHOOSER, text.action)
        val send = text.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", send.type)

        val video = File(activity.cacheDir, "clip.mp4").apply { writeText("video") }
        fileManager.shareFile(video.path, "video")
        val sendVideo = sent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sendVideo.action)
        assertEquals("video/*", sendVideo.type)
        val uri = sendVideo.data!!
        assertEquals("${activity.packageName}.o7share.fileprovider", uri.authority)
        // Reading through the content resolver shows that the uri resolves to the file written
        // above, with its contents.
        assertEquals("video", activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText())

        val errors = { UnityPlayer.messages.filter { it.method == "_OnShareFileError" } }
        assertTrue(errors().isEmpty())
        fileManager.shareFile(File(activity.cacheDir, "none.mp4").path, "video")
        awaitMain { errors().isNotEmpty() }
        assertEquals(listOf(UnityPlayer.Message("NativeInterface", "_OnShareFileError", "")), errors())
        // sent() already consumed the chooser intents above, so null here means the missing file
        // started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // no file manager module is bundled, so saving to the gallery is refused
        assertTrue(runCatching { fileManager.saveFileToGallery("a.png", "image") }.exceptionOrNull() is IllegalStateException)
    }
}
