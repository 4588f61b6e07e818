package iap.events

import analytics4.AnalyticsEvent

/**
 * Mirrors the sdk-query-products constructor, with productType sent in param1.
 */
class PurchasesQueryEvent (
    elapsedTime: Long,
    productType: String,
    success: Boolean,
    errorCode: String?
) : AnalyticsEvent(
    "iap",
    "sdk-query-purchases",
    result = success.toString(),
    errorCode = errorCode,
    eventTime = elapsedTime,
    param1 = productType
)
