/*
 * Turns the platform display cutout into obstruction areas in display pixels. It returns null
 * below API 28, for two excluded model strings, when windowInsets shows no cutout and the content
 * sits at the screen origin, or when there are no cutout rects. With a display scale other than 1,
 * the first bounding rect is compared with the window's cutout insets to decide whether all rects
 * are divided by the scale. Any rect that runs past the display is then shifted back inside, and
 * unlike the config and device providers, no orientation adjustment is applied.
 */
package app.notch

import android.app.Activity
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import app.config3.ObstructionArea
import app.device.EnvironmentInfo
import app.display.cutoutInsetsOf
import app.lazy.LogUtils
import app.obstructions.ObstructionsMarkers
import app.obstructions.ObstructionsProvider
import app.orientation.DisplayEdge
import app.util.getDisplay2
import app.util.getDisplaySize
import kotlin.math.max
import kotlin.math.roundToInt

class CutoutObstructionsProvider(private val environmentInfo: EnvironmentInfo) : ObstructionsProvider {

    /**
     * This is set from outside, and while it is null the early no-cutout check below is skipped.
     */
    var windowInsets: WindowInsets? = null

    override suspend fun fetchObstructions(activity: Activity, displayEdge: DisplayEdge): List<ObstructionArea>? {
        // The two excluded model strings are the same ones that DeviceObstructionsProvider answers
        // with fixed rects.
        val insets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && environmentInfo.getDeviceInfo().model.let {
                !it.equals("ONEPLUS A6003", ignoreCase = true) && !it.equals("ONEPLUS A6013", ignoreCase = true)            }) {
            val decorView = activity.window.decorView
            // A side of 1 px or less counts as having no inset.
            windowInsets?.let { insets ->
                insets.cutoutInsetsOf().let { it.left <= 1 && it.top <= 1 && it.right <= 1 && it.bottom <= 1 }
            }?.let {
                // No cutout insets and content at the screen origin: nothing to report
                if (it) {
                    // With no insets, the method returns nothing only when the content view's
                    // screen x plus y is 0; otherwise it goes on to read the cutout.
                    decorView.findViewById<View>(android.R.id.content).let {
                        intArrayOf(0, 0)
                            .apply { it!!.getLocationOnScreen(this) }
                            .let { location -> location[0] + location[1] == 0 }
                    }
                        .let { if (it) return null }
                }
            }
            // From API 29 the cutout comes from the display; on API 28 it comes from the root
            // window insets, which may be null.
            val displayCutout: DisplayCutout? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                decorView.display.cutout
            } else {
                decorView.rootWindowInsets?.displayCutout
            }
            if (displayCutout == null) {
                LogUtils.getLogger().warn(ObstructionsMarkers.obstructionsMarker, "displayCutout is null")
                return null
            }
            // The non-empty bounding rects become insets, the list of Rects that the rest of the
            // method works on.
            displayCutout.boundingRects.takeIf { it.isNotEmpty() } ?: run {
                LogUtils.getLogger().warn(ObstructionsMarkers.obstructionsMarker, "boundingRects are null")
                return null
            }
        } else {
            return null
        }

        LogUtils.getLogger().debug(ObstructionsMarkers.obstructionsMarker, "From DISPLAY CUTOUT $insets")

        val displaySize = activity.getDisplay2().getDisplaySize()

        val displayScaleFactor = environmentInfo.getDeviceInfo().getDisplayScale(activity)

        val referenceHeight = displaySize.height
        val referenceWidth = displaySize.width

        @Suppress("NAME_SHADOWING")
        val fitted = insets.let { insets ->
            if (displayScaleFactor != 1f) {
                // For example, width 1080 at scale 1.5 gives 1620, so a rect touching the right
                // edge matches at either 1080 or 1620.
                val scaledWidth = (referenceWidth * displayScaleFactor).roundToInt()
                val scaledHeight = (referenceHeight * displayScaleFactor).roundToInt()

                val cutoutRect = insets[0]

                val cutoutInsets = activity.window.decorView.rootWindowInsets.cutoutInsetsOf()
                // Compare the first cutout rect with the window insets on the edge it touches
                var isScaledFactor: Boolean? = null
                // A rect on the top or bottom edge is judged by its height against that inset. If
                // that inset is 0, or the rect touches only a side, its width is judged against
                // the left or right inset instead. A rect that fits inside the inset is taken to
                // be in window coordinates already.
                cutoutRect.let {
                    if (it.top == 0) {
                        if (cutoutInsets.top != 0) {
                            isScaledFactor = it.height() <= cutoutInsets.top
                        } else {
                            if (it.left == 0) {
                                isScaledFactor = it.width() <= cutoutInsets.left
                            } else if (it.right == referenceWidth || it.right == scaledWidth) {
                                isScaledFactor = it.width() <= cutoutInsets.right
                            }
                        }
                    } else if (it.bottom == referenceHeight || it.bottom == scaledHeight) {
                        if (cutoutInsets.bottom != 0) {
                            isScaledFactor = it.height() <= cutoutInsets.bottom
                        } else {
                            if (it.left == 0) {
                                isScaledFactor = it.width() <= cutoutInsets.left
                            } else if (it.right == referenceWidth || it.right == scaledWidth) {
                                isScaledFactor = it.width() <= cutoutInsets.right
                            }
                        }
                    } else if (it.left == 0) {
                        isScaledFactor = it.width() <= cutoutInsets.left
                    } else if (it.right == referenceWidth || it.right == scaledWidth) {
                        isScaledFactor = it.width() <= cutoutInsets.right
                    }
                    // Only an explicit false rescales the rects; null, which means the rect
                    // touched no recognised edge, leaves them as they are.
                    if (isScaledFactor == false) {
                        LogUtils.getLogger().debug("Activity was not scaled")
                        for (rect in insets) {
                            // Left and top are truncated while right and bottom are rounded, so at
                            // scale 1.5 the value 151 becomes 100 as a left but 101 as a right.
                            rect.left = (rect.left.toFloat() / displayScaleFactor).toInt()
                            rect.right = (rect.right / displayScaleFactor).roundToInt()
                            rect.top = (rect.top.toFloat() / displayScaleFactor).toInt()
                            rect.bottom = (rect.bottom / displayScaleFactor).roundToInt()
                        }
                    } else {
                        LogUtils.getLogger().debug("Activity was scaled, use activity size as reference size")
                    }
                }
            } else {
                LogUtils.getLogger().debug("Activity was not scaled")
            }
            insets
        }.onEach {
            // Shift rects that reach past the display back inside it
            if (it.right > referenceWidth) {
                val diff = it.right - referenceWidth
                it.right = max(0, it.right - diff)
                it.left = max(0, it.left - diff)
            }
            if (it.bottom > referenceHeight) {
                val diff = it.bottom - referenceHeight
                it.bottom = max(0, it.bottom - diff)
                it.top = max(0, it.top - diff)
            }
        }

        return fitted.map {
            ObstructionArea(false, it.left, it.top, it.right, it.bottom)
        }

    }
}
