package com.ixtenix.felis.billing.api

/**
 * A purchase of an in-app product as the app sees it.
 */
interface Purchase {
    val state: PurchaseState
    val verificationData: PurchaseVerificationData?
    val isConfirmed: Boolean
    val transactionId: String

    /** Same as [isConfirmed] and [transactionId], under the store's names. */
    val isAcknowledged: Boolean get() = isConfirmed
    val orderId: String get() = transactionId

    enum class PurchaseState {
        Pending,
        Purchased,
    }

    interface PurchaseVerificationData {
        val isValid: Boolean
        val purchasePrice: PurchasePrice?

        interface PurchasePrice {
            val price: Double
            val currencyId: String

            val amount: Double get() = price
            val currency: String get() = currencyId
        }
    }
}
