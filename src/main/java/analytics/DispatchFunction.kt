/*
 * Acts as a one-argument function that runs one of four actions on two stored objects, chosen by
 * the kind number fixed at construction. Kind 0 starts sending an event batch, and kind 1 reports
 * a restored purchase. Kind 2 tests whether a history entry matches a product and a purchase, and
 * any other kind reports a permission result.
 */
package analytics

import app.billing.PurchaseImpl
import app.permissions.PermissionState
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.ixtenix.felis.billing.core.repository.HistoryRepository
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl
import com.ixtenix.felis.permissions.PermissionRequest
import com.ixtenix.felis.permissions.PermissionRequester
import billing2.PurchaseUpdate
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class DispatchFunction(
    private val first: Any,
    private val kind: Int,
    private val second: Any
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val continuation = value as Continuation<Any?>
                val dao = first as O7AnalyticsEventsDaoImpl
                val batch = second as suspend () -> List<Int>
                // Sends the batch of events, resuming with the given continuation
                val sendBatch: suspend () -> Any? = { dao.sendEventsBatch(batch) }
                // Returns the batch result if the send finishes at once; otherwise it returns
                // COROUTINE_SUSPENDED, and the continuation is later resumed with the result.
                sendBatch.startCoroutineUninterceptedOrReturn(continuation)
            }
            1 -> {
                val update = value as Billing.PurchaseListener
                (first as InAppProduct).let { product ->
                    (second as PurchaseImpl).let { purchaseImpl ->
                        val purchase = PurchaseUpdate.PurchaseRestored(product, null)
                        // The restored update carries the product and a null second value.
                        update.onPurchaseResult(purchase)
                    }
                }
            }
            2 -> {
                val prefsEntry = value as HistoryRepository.PrefsEntry
                // Yields true only when both the product ID and the purchase token match; for
                // example, the same ID with a different token gives false.
                prefsEntry.product.productId == (first as InAppProductDetails).productId && prefsEntry.purchase.token == (second as Purchase).token
            }
            else -> {
                val requestResult = value as PermissionRequester.PermissionResultListener
                (first as PermissionRequest).let { request ->
                    (second as PermissionState).let { state ->
                        val result = PermissionRequester.PermissionRequestResult(request, state, false)
                        requestResult.onPermissionResult(result)
                    }
                }
            }
        }
    }
}
