package billing.core

/** The paid-user holder under the name its config-update extensions use. */
internal typealias VerifyPurchaseCoroutine = billing.PurchaseRestorer
