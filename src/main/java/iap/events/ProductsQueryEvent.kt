package iap.events

import analytics4.AnalyticsEvent

class ProductsQueryEvent : AnalyticsEvent {
    /**
     * Summary of the whole products load, with its duration in eventTime.
     */
    constructor(
        errorCode: String?,
        queryInAppsDuration: Long,
        queryResult: Boolean
    ) : super(
        "iap",
        "load-products-finished",
        result = queryResult.toString(),
        errorCode = errorCode,
        eventTime = queryInAppsDuration
    )

    /**
     * Per-type SDK query, with productType sent in param1.
     */
    constructor(
        elapsedTime: Long,
        productType: String,
        success: Boolean,
        errorCode: String?
    ) : super(
        "iap",
        "sdk-query-products",
        result = success.toString(),
        errorCode = errorCode,
        eventTime = elapsedTime, param1 = productType
    )
}
