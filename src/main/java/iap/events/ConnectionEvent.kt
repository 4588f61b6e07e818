/*
 * ConnectionEvent adds no members of its own: it forwards all thirteen constructor arguments, in
 * order and by position, to AnalyticsEvent.
 */
package iap.events

import analytics4.AnalyticsEvent

/**
 * Only groupId and eventId are required; every other argument defaults to zero, null or false.
 */
class ConnectionEvent(groupId: String,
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
