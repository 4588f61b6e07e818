/*
 * Binds an engine loading screen: engine progress fills the bar up to 0.9, and the post loading
 * dialog fills the rest. That dialog is started through the listener stored by attach. Closing the
 * dialog hides the screen and then notifies the engine messenger. The loading screen reference is
 * dropped on hide, so later calls that go through getLoadingScreen throw IllegalStateException.
 */
package loadingscreen2

import aas.FelisAntiAddiction
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.engine.EngineMessenger
import com.ixtenix.coloring.R
import com.ixtenix.engine.loadingscreen.LoadingScreenBinding
import com.ixtenix.felis.loadingscreen.LoadingScreen
import java.util.concurrent.atomic.AtomicBoolean
import reporting.ErrorReporter
import lornetia.LorneTiaListener

class LoadingScreenController(
    private val engineMessenger: EngineMessenger,
    private val context: Context,
    private var loadingScreen: LoadingScreen?,
) : LoadingScreenBinding {

    private val loadingStarted = AtomicBoolean(false)

    private var lorneTia: LorneTiaListener? = null


    override fun setProgress(progress: Float) {
        // Engine progress 1.0 maps to 0.9 on the bar, and 0.5 maps to 0.45.
        getLoadingScreen().setProgress(progress * TRIGGER_POST_LOADING_DIALOG_MILESTONE)
    }

    override fun setProgressText(text: String, color: Int, outlineColor: Int) {
        ErrorReporter.recordTaggedBreadcrumb(
            TAG, "'$text', color:'$color', outline:'$outlineColor'",
        )
        getLoadingScreen().setProgressText(text, color, outlineColor)
    }

    override fun showPostLoadingDialog() {
            lorneTia?.onFinish(
                ::onPostLoadingDialogProgressUpdated,
                ::onPostLoadingDialogClosed,
            )
        // Clearing the listener makes a repeat call do nothing.
        lorneTia = null
    }

    /**
     * The screen hides before any engine message goes out; closing the dialog is the lifecycle
     * readiness the engine messenger holds its queue for. _AASEnabled follows only when enabled.
     */
    private fun onPostLoadingDialogClosed() {
        hide()
        engineMessenger.onLifecycleReady()
        engineMessenger.sendMessage("NativeInterface", "_OnPostLoadingDialogClosed", "")
        if (FelisAntiAddiction.observeEnabled()?.value == true) {
            engineMessenger.sendMessage("NativeInterface", "_AASEnabled", "true")
        }
    }

    private fun onPostLoadingDialogProgressUpdated(value: Float) {
        // Dialog progress 0.5 maps to 0.9 + 0.5 * 0.1 = 0.95; once hide has run the reference is
        // null and the update is skipped.
        loadingScreen?.setProgress(
            TRIGGER_POST_LOADING_DIALOG_MILESTONE +
                    value * (1 - TRIGGER_POST_LOADING_DIALOG_MILESTONE),
        )
    }

    override fun hide() {
        ErrorReporter.recordTaggedBreadcrumb(TAG, "hide")
        getLoadingScreen().hide()
        // Clears the showing flag and drops the screen, so hiding twice throws from
        // getLoadingScreen.
        loadingStarted.set(false)
        loadingScreen = null
    }

    override fun resetLoading() {
        // Dismisses without clearing loadingStarted or the screen reference.
        loadingScreen?.dismiss()
    }

    override fun isShowing(): Boolean = loadingStarted.get()

    override fun attach(activity: FragmentActivity, lorneTia: LorneTiaListener) {
        this.lorneTia = lorneTia
        loadingScreen?.show(
            activity,
            R.id.felis_main_view,
            R.id.loadingScreenPlaceholder,
        )
        // Showing is reported only when a screen was there to show.
        loadingStarted.set(loadingScreen != null)
    }

    private fun getLoadingScreen(): LoadingScreen {
        return loadingScreen ?: throw IllegalStateException("Loading screen implementation is missing")
    }

    companion object {
        private const val TAG = "LoadingScreenBinding"

        // Loading fills the bar up to this point, the post loading dialog fills the rest
        private const val TRIGGER_POST_LOADING_DIALOG_MILESTONE = 0.9f
    }

}
