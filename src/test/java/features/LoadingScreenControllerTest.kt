package features

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.engine.EngineMessenger
import com.ixtenix.coloring.R
import com.ixtenix.felis.loadingscreen.LoadingScreen
import loadingscreen2.LoadingScreenController
import lornetia.LorneTiaListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Records what the controller asks of the loading screen. */
private class RecordingLoadingScreen : LoadingScreen {
    val calls = mutableListOf<String>()
    override fun load(arg: Context) = Unit
    override fun show(fragmentManager: FragmentActivity, labelRes: Int, loadingBgRes: Int) { calls += "show $labelRes $loadingBgRes" }
    override fun hide() { calls += "hide" }
    override fun dismiss() { calls += "dismiss" }
    override fun setProgress(progress: Float) { calls += "progress %.2f".format(progress) }
    override fun setProgressText(text: String, textColor: Int, outlineColor: Int) { calls += "text $text" }
}

@RunWith(RobolectricTestRunner::class)
class LoadingScreenControllerTest {

    @Test
    fun loadingFillsNineTenthsThePostLoadingDialogTheRestThenTheScreenHides() {
        val screen = RecordingLoadingScreen()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) = Unit
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        // as SoundServiceProvider builds it
        val controller = LoadingScreenController(messenger, ApplicationProvider.getApplicationContext(), screen)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val startFlow = object : LorneTiaListener {
            override fun onFinish(onProgressUpdated: (Float) -> Unit, onDone: () -> Unit) {
                onProgressUpdated(0.5f)
                onDone()
            }
        }

        assertFalse(controller.isShowing())
        controller.attach(activity, startFlow)
        assertTrue(controller.isShowing())
        controller.setProgress(0.5f)
        controller.setProgressText("Loading", 1, 2)
        controller.showPostLoadingDialog()

        assertEquals(
            listOf("show ${R.id.felis_main_view} ${R.id.loadingScreenPlaceholder}", "progress 0.45", "text Loading", "progress 0.95", "hide"),
            screen.calls,
        )
        assertFalse(controller.isShowing())
        // once hidden the screen is gone; a late progress report is a programming error
        assertTrue(runCatching { controller.setProgress(1f) }.exceptionOrNull() is IllegalStateException)
    }
}
