/*
 * Sets a screenshot of the activity's SurfaceView as the container's background after a successful
 * navigation result, and clears it after a failed one. A caller arms the capture with
 * requestCapture, and the next successful onResult uses up that request. Assign activity and
 * container before onResult runs, because both are lateinit. captureJob is shared between the two
 * result branches and keeps at most one capture coroutine alive.
 */
package navigation.background

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.navigation.Navigation
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SurfaceViewBackground(
    private val surfaceViewCapturer: SurfaceViewCapturer,
    private val scope: Provider<CoroutineScope>
) : Navigation.ResultCallback {

    lateinit var activity: FragmentActivity
    lateinit var container: View
    var containerId: Int? = null
    private var captureJob: Job? = null

    private var captureRequested = false

    override fun onResult(success: Boolean) {
        if (success) {
            if (captureRequested) {
                // Only one capture may run at a time. A second successful result before the first
                // finishes uses up the request without starting another capture.
                if (captureJob != null) { captureRequested = false; return }
                // If containerId is null the lookup yields null, so the capture still goes ahead.
                val previousFragmentRootView: ViewGroup? = containerId?.let { activity.findViewById(it) }
                // Only capture when the container has no content of its own to show
                if (previousFragmentRootView == null || previousFragmentRootView.childCount <= 0) {
                    captureJob = scope.get().launch {
                        // A failed screenshot is dropped here, and the current background stays in
                        // place.
                        runCatching {
                            surfaceViewCapturer.takeScreenshot(activity)
                        }.onSuccess { bitmap ->
                            container.background = BitmapDrawable(activity.resources, bitmap)
                        }
                        captureJob = null
                    }
                }
                captureRequested = false
            }
        } else {
            // A failed result stops any capture still in flight and removes a screenshot that was
            // set earlier.
            captureJob?.cancel()
            captureJob = null
            container.background = null
        }
    }

    /**
     * A false argument leaves an earlier request armed rather than clearing it.
     */
    fun requestCapture(captureScreenshot: Boolean) {
        if (captureScreenshot) {
            captureRequested = true
        }
    }
}
