/*
 * ProductDetailsEvent declares nothing of its own and passes its thirteen constructor arguments
 * unchanged and by position to AnalyticsEvent.
 */
package iap.events

import analytics4.AnalyticsEvent

/**
 * Callers must supply groupId and eventId; timeStamp defaults to 0, immediate and alwaysEnabled to
 * false, and every other argument to null.
 */
class ProductDetailsEvent(groupId: String,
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
