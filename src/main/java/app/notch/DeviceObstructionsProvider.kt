/*
 * Returns one hard-coded obstruction rect for three specific model strings, adjusted to the
 * current display size and edge. Any other model gets null so that other providers can answer.
 */
package app.notch

import android.app.Activity
import app.config3.ObstructionArea
import app.device.EnvironmentInfo
import app.display.adjustForOrientation
import app.lazy.LogUtils
import app.obstructions.ObstructionsMarkers
import app.obstructions.ObstructionsProvider
import app.orientation.DisplayEdge
import app.util.getDisplay2
import app.util.getDisplaySize

class DeviceObstructionsProvider(private val environmentInfo: EnvironmentInfo) : ObstructionsProvider {
    override suspend fun fetchObstructions(activity: Activity, displayEdge: DisplayEdge): List<ObstructionArea>? {

        // The arguments after the flag are left, top, right and bottom, in the same order
        // CutoutObstructionsProvider uses when it builds its areas.
        return when (environmentInfo.getDeviceInfo().model) {
            "PEUM00" -> {
                ObstructionArea(
                    false,
                    1821,
                    0,
                    1920,
                    153
                )
            }
            "ONEPLUS A6003" -> {
                ObstructionArea(
                    false,
                    362,
                    0,
                    718,
                    80
                )
            }
            "ONEPLUS A6013" -> {
                // Here left and right are both 0, so this rect has zero width and only a height of
                // 80.
                ObstructionArea(
                    false,
                    0,
                    0,
                    0,
                    80
                )
            }
            else -> null
        }?.let {
            LogUtils.getLogger().debug(ObstructionsMarkers.obstructionsMarker, "fetchObstructions from device $it")
            val displaySize = activity.getDisplay2().getDisplaySize()
            // The result is wrapped in a one-element list to match the provider's return type.
            listOf(it.adjustForOrientation(displaySize, displayEdge))
        }
    }

    private companion object {
    }
}
