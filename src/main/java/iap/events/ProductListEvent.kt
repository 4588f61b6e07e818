/*
 * ProductListEvent is a plain AnalyticsEvent subclass that hands each of its thirteen constructor
 * arguments, in the same order, to the parent constructor.
 */
package iap.events

import analytics4.AnalyticsEvent

/**
 * Only the two ids lack defaults; omitted arguments become 0 for timeStamp, false for both flags
 * and null elsewhere.
 */
class ProductListEvent(groupId: String,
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
