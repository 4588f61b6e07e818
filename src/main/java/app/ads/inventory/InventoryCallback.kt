/*
 * A function object whose integer type chooses how to cast and use value and target. Type 0 stores
 * ads configuration in a state controller and signals it. Type 1 compares a product id with a
 * target string. Type 2 applies display insets to three views' margins, type 3 passes a string to
 * a callback, and any other type resets news and relaunches a retry coroutine. A value or target
 * of the wrong class throws ClassCastException.
 */
package app.ads.inventory

import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.core.config.domain.Ads
import app.obstructions.DisplayObstructions
import app.overlay.OverlayInsetsHandler
import app.selsanix.SelsaNixBindingImpl
import kotlinx.coroutines.launch
import androidx.constraintlayout.widget.ConstraintLayout
import app.lazy.LogUtils

internal class InventoryCallback(
    val type: Int,
    val target: Any?,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (type) {
            0 -> {
                val ads = value as Ads
                val controller = target as InventoryStateController
                // The configuration is stored before the event fires, so the controller's event
                // handling already sees it.
                controller.ads = ads
                controller.onEvent(InventoryEvent.OnConfigurationAvailable)
                return Unit
            }
            1 -> return (value as InAppProduct).id == target as String
            2 -> {
                val insets = value as DisplayObstructions.Insets
                val handler = target as OverlayInsetsHandler
                LogUtils.getLogger()
                val layoutParams = handler.headerView.layoutParams as ConstraintLayout.LayoutParams
                val left = insets.left
                val top = insets.top
                val margin = handler.margin
                val right = insets.right
                // Example: insets left 10, top 24, right 8 and margin 16 give header margins 10,
                // 40, 24 and the existing bottom margin.
                layoutParams.setMargins(left, top + margin, margin + right, layoutParams.bottomMargin)
                // The params are assigned back so the view picks up the changed margins.
                handler.headerView.layoutParams = layoutParams
                val leftParams = handler.leftView.layoutParams as ConstraintLayout.LayoutParams
                // Only the left inset moves the left view; its other margins stay as they were.
                leftParams.setMargins(insets.left, leftParams.topMargin, leftParams.rightMargin, leftParams.bottomMargin)
                handler.leftView.layoutParams = leftParams
                val rightParams = handler.rightView.layoutParams as ConstraintLayout.LayoutParams
                rightParams.setMargins(rightParams.leftMargin, rightParams.topMargin, right, rightParams.bottomMargin)
                handler.rightView.layoutParams = rightParams
                return Unit
            }
            3 -> {
                val text = value as String
                (target as Function1<String, Unit>).invoke(text)
                return Unit
            }
            else -> {
                // The cast only checks that value is a String; the text itself is not used.
                value as String
                val binding = target as SelsaNixBindingImpl
                binding.setNews(null)
                binding.scope.launch(
                    block = SelsaNixBindingImpl.TalbeVioHandler.TalbeVioRetryCoroutine(binding, null)
                )
                // Unlike the other branches, this one returns null rather than Unit.
                return null
            }
        }
    }
}
