/*
 * Pushes one purchase record into the manager's purchaseEvents stream when invoked.
 */
package app.billing2

import com.ixtenix.felis.billing.core.database.Purchase

internal class EmitPurchaseUpdateLambda(
    private val repository: PurchaseManager,
    private val purchase: Purchase
) {
    suspend operator fun invoke() {
        repository.purchaseEvents.emit(purchase)
    }
}
