/*
 * Converts stored purchases into the API-facing purchase and product types.
 */
package app.billing.mapping

import app.billing.PurchaseImpl
import app.billing.StoreIapProductImpl
import app.billing.db.ProcessorState
import com.ixtenix.felis.billing.api.Purchase.PurchaseState as State
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

internal fun Purchase.toApiPurchase(): PurchaseImpl {
    val purchaseState = when (processorState) {
        ProcessorState.BuyPending -> State.Pending
        else -> State.Purchased
    }

    // Acknowledged only when the processor state is past both BuyPending and BuyCompleted; those
    // two states read as unconfirmed.
    val isAcknowledged = processorState != ProcessorState.BuyPending && processorState != ProcessorState.BuyCompleted

    // When transactionId is null, productId and token are concatenated to stand in for it, e.g.
    // "p1" and "t9" give "p1t9".
    return PurchaseImpl(
        state = purchaseState,
        verificationData = verificationData,
        isConfirmed = isAcknowledged,
        isPromotional = isPromotional,
        transactionId = transactionId ?: (productId + token),
    )
}

/**
 * The product carries its purchase in API form, or null when no purchase is given.
 */
internal fun InAppProductDetails.toProduct(purchase: Purchase?): StoreIapProductImpl {
    return StoreIapProductImpl(
        id,
        type,
        formattedPrice,
        price,
        formattedIntroductoryPrice,
        introductoryPrice,
        currencyId,
        purchase?.toApiPurchase()
    )
}
