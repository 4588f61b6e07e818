package com.ixtenix.felis.billing.api

/**
 * A purchase of an in-app product as the app sees it.
 */
interface Purchase {
    val state: PurchaseState
    val verificationData: PurchaseVerificationData?
    val isConfirmed: Boolean
    val transactionId: String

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
        }
    }
}
