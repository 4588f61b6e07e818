/*
 * ProductPriceEvent has no body; it relays its thirteen arguments positionally, in declared order,
 * to the AnalyticsEvent constructor.
 */
package iap.events

import analytics4.AnalyticsEvent

/**
 * A caller passing only groupId and eventId gets timeStamp 0, alwaysEnabled and immediate false,
 * and null for all remaining values.
 */
class ProductPriceEvent(groupId: String,
                        eventId: String,
                        timeStamp: Long = 0,
                        elapsedTime: Long? = null,
                        alwaysEnabled: Boolean = false,
                        extraValue: Long? = null,
                        data: String? = null,
                        result: String? = null,
                        errorCode: String? = null,
                        eventTime: Long? = null,
                        eventTimeSeconds: Long? = null,
                        param1: String? = null,
                        immediate: Boolean = false):AnalyticsEvent(groupId, eventId, timeStamp, elapsedTime, alwaysEnabled,
    extraValue, data, result, errorCode, eventTime, eventTimeSeconds, param1, immediate)
