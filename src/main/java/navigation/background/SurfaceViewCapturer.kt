/*
 * Copies the pixels of the first SurfaceView in an activity's window into a bitmap the size of the
 * screen. takeScreenshot walks the view tree on the main dispatcher, then passes the view it finds
 * to requestBitmap. requestBitmap switches to the default dispatcher and wraps the callback-based
 * PixelCopy request in a cancellable suspension. A missing SurfaceView or a copy result other than
 * success reaches the caller as CaptureException.
 */
package navigation.background

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import app.device.EnvironmentInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SurfaceViewCapturer(
    private val environmentInfo: EnvironmentInfo,
    private val mainDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher
) {

    suspend fun takeScreenshot(activity: Activity): Bitmap {
        // The view hierarchy is read on the main dispatcher, since Android views belong to the UI
        // thread.
        return withContext(mainDispatcher) {
            val root = activity.window.decorView
            val surfaceView = findSurfaceView(root)
                ?: throw CaptureException("SurfaceView was not found")
            requestBitmap(surfaceView)
        }
    }

    /**
     * Walks depth-first in child index order and returns the first SurfaceView it meets, even if
     * others exist; a leaf that is not a SurfaceView yields null.
     */
    private fun findSurfaceView(view: View): SurfaceView? {
        return if (view is SurfaceView)
            view
        else {
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    findSurfaceView(view.getChildAt(index))?.let { surfaceView ->
                        return surfaceView
                    }
                }
            }
            null
        }
    }

    private suspend fun requestBitmap(view: SurfaceView): Bitmap {
        return withContext(defaultDispatcher) {
            suspendCancellableCoroutine { continuation ->
                val screen = environmentInfo.getDeviceInfo().screenProperties
                // The size comes from the device screen rather than the view, and ARGB_8888 takes
                // four bytes per pixel, so a 1080 by 2400 screen allocates 10,368,000 bytes.
                val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                PixelCopy.request(
                    view,
                    bitmap,
                    object : PixelCopy.OnPixelCopyFinishedListener {
                        override fun onPixelCopyFinished(copyResult: Int) {
                            // A callback that arrives after cancellation is ignored and leaves the
                            // continuation alone.
                            if (continuation.isCancelled) return
                            if (copyResult == PixelCopy.SUCCESS) {
                                continuation.resume(bitmap)
                            } else {
                                continuation.resumeWithException(CaptureException("PixelCopy failed with result: $copyResult"))
                            }
                        }
                    },
                    Handler(Looper.getMainLooper())
                )
            }
        }
    }

    class CaptureException(message: String) : Exception(message)
}
