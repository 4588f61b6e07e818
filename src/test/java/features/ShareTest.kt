package features

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di3.ServiceLoaderProvider
import app.di3.ShareProvider
import app.engine.EngineMessenger
import app.filemanager.ShareStateProvider
import app.module.AppModule
import com.ixtenix.engine.filemanager.FileManagerBinding
import dagger.internal.Factory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val messages = mutableListOf<String>()

    private fun await(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    /** The engine's file manager as MainActivityComponent builds it through ShareStateProvider. */
    private fun fileManager(): Pair<FragmentActivity, FileManagerBinding> {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val activityProvider = Factory<Any> { activity }
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) { messages += "$objectName.$methodName $data" }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        val binding = ShareStateProvider(ServiceLoaderProvider(activityProvider), ShareProvider(activityProvider), { messenger }).get()
        return activity to binding as FileManagerBinding
    }

    /** The next activity the share starts, waiting for the share's background work. */
    private fun sent(activity: FragmentActivity): Intent? {
        var started: Intent? = null
        await { started = shadowOf(activity).nextStartedActivity; started != null }
        return started
    }

    @Test
    fun textAndVideoGoThroughOneChooserAndTheVideoThroughTheShareFileProvider() {
        val (activity, fileManager) = fileManager()

        fileManager.shareText("Title", "Hello")
        val text = sent(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, text.action)
        val send = text.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", send.type)

        val video = File(activity.cacheDir, "clip.mp4").apply { writeText("video") }
        fileManager.shareFile(video.path, "video")
        val chooser = sent(activity)!!
        val sendVideo = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sendVideo.action)
        assertEquals("video/*", sendVideo.type)
        val uri = sendVideo.data!!
        assertEquals("${app.packageName}.o7share.fileprovider", uri.authority)
        assertEquals("video", app.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
        assertTrue(messages.isEmpty())
    }

    @Test
    fun aMissingVideoIsReportedToTheEngineAndSavingNeedsTheFileManagerModule() {
        val (activity, fileManager) = fileManager()
        fileManager.shareFile(File(activity.cacheDir, "none.mp4").path, "video")
        await { messages.isNotEmpty() }
        assertEquals(listOf("NativeInterface._OnShareFileError "), messages)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // no file manager module is bundled, so saving to the gallery is refused
        assertTrue(runCatching { fileManager.saveFileToGallery("a.png", "image") }.exceptionOrNull() is IllegalStateException)
    }
}
