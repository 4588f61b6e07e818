/*
 * Reads display obstructions from the device info in the config and, if they pass a filter,
 * returns each area adjusted to the current display size and edge. Otherwise it returns null so a
 * chain can move on to the next provider.
 */
package app.notch

import android.app.Activity
import app.config3.DisplayObstructions
import app.config3.ObstructionArea
import app.display.adjustForOrientation
import app.lazy.LogUtils
import app.obstructions.ObstructionsMarkers
import app.obstructions.ObstructionsProvider
import app.orientation.DisplayEdge
import app.util.getDisplay2
import app.util.getDisplaySize
import com.ixtenix.felis.core.config.Config

class ConfigObstructionsProvider(private val config: Config, private val filterEmpty: Boolean) : ObstructionsProvider {
    override suspend fun fetchObstructions(activity: Activity, displayEdge: DisplayEdge): List<ObstructionArea>? {
        val obstructions = config.getDeviceInfo()?.displayObstructions ?: return null

        fun DisplayObstructions.validate() =
            takeIf {
                // Only non-empty lists pass, and with filterEmpty set the entry must also be
                // flagged isOverrideSdkApi.
                it.obstructionAreas.isNotEmpty() && (it.isOverrideSdkApi || !filterEmpty)
            }

        obstructions.validate()?.let {
            LogUtils.getLogger().debug(ObstructionsMarkers.obstructionsMarker, "fetchObstructions from config ${obstructions.obstructionAreas}")
            // The display size is read only after the filter has passed.
            val displaySize = activity.getDisplay2().getDisplaySize()
            return it.obstructionAreas.map {
                it.adjustForOrientation(displaySize, displayEdge)
            }
        }
        return null
    }
}
