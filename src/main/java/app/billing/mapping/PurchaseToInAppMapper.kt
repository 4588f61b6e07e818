/*
 * Maps a stored purchase back to an InAppPurchase, reporting Pending only for BuyPending rows and
 * Purchased for every other processor state; isRestored sets restoredFromHistory.
 */
package app.billing.mapping

import app.billing.InAppPurchase
import app.billing.db.ProcessorState
import com.ixtenix.felis.billing.api.Purchase.PurchaseState as State
import com.ixtenix.felis.billing.core.database.Purchase

internal fun Purchase.toInAppPurchase(isRestored: Boolean = false) = InAppPurchase(
    productId = productId,
    state = if (this.processorState == ProcessorState.BuyPending) State.Pending
    else State.Purchased,
    custom = custom,
    transactionId = transactionId,
    token = token,
    isPromotional = isPromotional,
    restoredFromHistory = isRestored
)
