/*
 * Runs one deferred action chosen by an integer kind, with the target and three arguments stored
 * untyped and cast only when run. Kind 0 notifies purchase listeners, and kind 1 cancels one work
 * item on every scheduler and then reschedules. Every other value takes the last branch. A wrong
 * argument type throws ClassCastException in run, not at construction.
 */
package billing.core

import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import app.billing.PurchaseImpl
import app.util.forEachSafe
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

class TaskRunnable(
    private val target: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val notifier = target as PurchaseNotifier
                val product = arg1 as InAppProductDetails
                val purchaseEntity = arg2 as Purchase
                val purchase = arg3 as PurchaseImpl
                // Listeners get the product-purchase action before the entity action.
                forEachSafe(notifier.listeners, ProductPurchaseAction(product, 0, purchase))
                forEachSafe(notifier.listeners, PurchaseEntityAction(product, purchaseEntity))
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val schedulers = target as List<Scheduler>
                for (scheduler in schedulers) {
                    // Cancellation on every scheduler completes before scheduling runs; arg2 and
                    // arg3 are cast to nullable types, so null is accepted.
                    scheduler.cancel((arg1 as WorkGenerationalId).workSpecId)
                }
                Schedulers.schedule(arg2 as Configuration?, arg3 as WorkDatabase?, schedulers)
            }
            else -> {
                val dispatcher = target as w1.s_2.a_2
                (arg1 as w1.s_2).X(dispatcher.a, dispatcher.b, arg2 as w1.i_2?, arg3 as w1.l_2?)
            }
        }
    }
}
