/*
 * Builds an iap event whose id depends on requestType: 1 gives refresh-purchases, and any other
 * value gives load-products-details.
 */
package iap.events

import analytics4.AnalyticsEvent

class IapRequestEvent(
    requestDuration: Long,
    requestResult: Boolean,
    errorCode: String?,
    requestType: Int
) : AnalyticsEvent(
    "iap",
    if (requestType == 1) "refresh-purchases" else "load-products-details",
    param1 = requestResult.toString(),
    param2 = errorCode,
    param3 = requestDuration
)
