package sharing

import android.app.Activity
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Prepares a captured screenshot for sharing, on [dispatcher].
 */
class ShareHelper(
    private val activity: Activity,
    val dispatcher: CoroutineDispatcher,
) {

    /**
     * A copy of the capture in ARGB_8888, so the shared image no longer depends on the capture
     * buffer, which the capturer may reuse.
     */
    fun processPreviewImage(screenshot: Bitmap): Bitmap =
        screenshot.copy(Bitmap.Config.ARGB_8888, false)
}
