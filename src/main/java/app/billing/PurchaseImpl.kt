/*
 * Purchase data class adding isPromotional; equality and copy cover all five properties.
 */
package app.billing

import com.ixtenix.felis.billing.api.Purchase

data class PurchaseImpl(
    override val state: Purchase.PurchaseState,
    override val verificationData: Purchase.PurchaseVerificationData?,
    override val isConfirmed: Boolean,
    val isPromotional: Boolean,
    override val transactionId: String
) : Purchase
