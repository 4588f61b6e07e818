/*
 * Two constructors build iap events: one for load-products-finished with the query duration as
 * param3, and one for sdk-query-products that also passes productType as param5. Both send the
 * success flag as its string, true or false.
 */
package iap.events

import analytics4.AnalyticsEvent

class ProductsQueryEvent : AnalyticsEvent {
    constructor(
        errorCode: String?,
        queryInAppsDuration: Long,
        queryResult: Boolean
    ) : super(
        "iap",
        "load-products-finished",
        param1 = queryResult.toString(),
        param2 = errorCode,
        param3 = queryInAppsDuration
    )

    constructor(
        elapsedTime: Long,
        productType: String,
        success: Boolean,
        errorCode: String?
    ) : super(
        "iap",
        "sdk-query-products",
        param1 = success.toString(),
        param2 = errorCode,
        param3 = elapsedTime, param5 = productType
    )
}
