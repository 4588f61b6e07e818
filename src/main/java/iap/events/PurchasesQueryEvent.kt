/*
 * Builds the iap sdk-query-purchases event, passing success as a string and productType as param5.
 */
package iap.events

import analytics4.AnalyticsEvent

class PurchasesQueryEvent (
    elapsedTime: Long,
    productType: String,
    success: Boolean,
    errorCode: String?
) : AnalyticsEvent(
    "iap",
    "sdk-query-purchases",
    param1 = success.toString(),
    param2 = errorCode,
    param3 = elapsedTime,
    param5 = productType
)
