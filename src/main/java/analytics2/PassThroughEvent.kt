/*
 * Passes each argument unchanged to AnalyticsEvent with identical defaults, so omitted values
 * become the current time in milliseconds, null for the optional fields, and false for
 * alwaysEnabled and immediate.
 */
package analytics2

class PassThroughEvent(
    groupId: String,
    eventId: String,
    timeStamp: Long = System.currentTimeMillis(),
    elapsedTime: Long? = null,
    alwaysEnabled: Boolean = false,
    data: String? = null,
    param1: String? = null,
    param2: String? = null,
    param3: Long? = null,
    param4: Long? = null,
    param5: String? = null,
    immediate: Boolean = false
) : AnalyticsEvent(
    groupId = groupId,
    eventId = eventId,
    timeStamp = timeStamp,
    elapsedTime = elapsedTime,
    alwaysEnabled = alwaysEnabled,
    data = data,
    param1 = param1,
    param2 = param2,
    param3 = param3,
    param4 = param4,
    param5 = param5,
    immediate = immediate
)
