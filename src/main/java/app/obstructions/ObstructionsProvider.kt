/*
 * Contract for suspending lookup of obstruction areas for an activity and DisplayEdge; callers
 * here treat null as empty.
 */
package app.obstructions

import android.app.Activity
import app.config3.ObstructionArea
import app.orientation.DisplayEdge

interface ObstructionsProvider {
    suspend fun fetchObstructions(activity: Activity, windowInfo: DisplayEdge): List<ObstructionArea>?
}
