/*
 * Builds a database Purchase row from an InAppPurchase, merging in an existing stored row when one
 * is given so its stored fields survive.
 */
package app.billing.mapping

import app.billing.InAppPurchase
import app.billing.db.ProcessorState
import app.billing.db.VerificationState
import com.ixtenix.felis.billing.api.Purchase.PurchaseState as State
import com.ixtenix.felis.billing.core.database.Purchase

internal fun InAppPurchase.toPurchase(
    defaultPayload: String? = null,
    purchase: Purchase? = null,
): Purchase {
    // A stored state other than BuyPending is kept as is; otherwise a Pending purchase maps to
    // BuyPending and anything else to BuyCompleted. E.g. stored BuyPending with state Purchased
    // gives BuyCompleted.
    val processorStateToSave = if (purchase != null && purchase.processorState != ProcessorState.BuyPending) {
        purchase.processorState
    } else if (state == State.Pending) {
        ProcessorState.BuyPending
    }
    else
        ProcessorState.BuyCompleted

    return Purchase(
        rowId = purchase?.rowId ?: 0,
        productId = productId,
        transactionId = transactionId,
        token = token,
        payload = purchase?.payload ?: defaultPayload,
        processorState = processorStateToSave,
        verificationState = purchase?.verificationState
            ?: VerificationState.Unverified,
        verificationData = purchase?.verificationData,
        isPromotional = isPromotional,
        custom = custom
    )
}
