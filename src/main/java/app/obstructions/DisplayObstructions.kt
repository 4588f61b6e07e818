/*
 * Declares the contract for a per-activity source of display obstructions. It exposes the
 * obstruction areas and their derived safe-area margins as state flows, plus hooks for window
 * configuration, view attachment and window attachment.
 */
package app.obstructions

import android.view.View
import app.config3.ObstructionArea
import kotlinx.coroutines.flow.StateFlow

interface DisplayObstructions {

    /**
     * Pixel margins for each screen edge that content should keep clear of; all four are zero
     * until obstructions are first computed.
     */
    data class SafeArea(
        val top: Int,
        val bottom: Int,
        val left: Int,
        val right: Int
    )

    data class DetailedObstructions(
        val safeArea: SafeArea,
        val obstructionAreas: List<ObstructionArea>
    )

    fun onAttachedToWindow()
    fun attachToView(rootView: View)
    fun configureWindow()
    val detailedObstructions: StateFlow<DetailedObstructions>
    val safeArea: StateFlow<SafeArea>
}
