/*
 * PurchasesEvent forwards all thirteen arguments, in order and by position, to AnalyticsEvent and
 * declares nothing else.
 */
package iap.events

import analytics4.AnalyticsEvent

/**
 * groupId and eventId are mandatory; the flags default to false, timeStamp to 0, and the rest to
 * null.
 */
class PurchasesEvent(groupId: String,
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
