package billing.core

import com.android.billingclient.api.BillingClient

/**
 * A failed store call, with the store's response code.
 */
class BillingException(responseCode: Int, message: String) : Exception(message) {
    val code: Int = responseCode

    constructor(message: String) : this(BillingClient.BillingResponseCode.ERROR, message)
}
