/*
 * Asks each wrapped provider in list order and returns the first non-null result, so even an empty
 * list from one provider stops the chain; returns null when none answers.
 */
package app.notch

import android.app.Activity
import app.config3.ObstructionArea
import app.obstructions.ObstructionsProvider
import app.orientation.DisplayEdge

class ChainObstructionsProvider(private val providers: List<ObstructionsProvider>) : ObstructionsProvider {
    override suspend fun fetchObstructions(activity: Activity, displayEdge: DisplayEdge): List<ObstructionArea>? {
        for (provider in providers) {
            provider.fetchObstructions(activity, displayEdge)?.also {
                return it
            }
        }
        return null

    }
}
