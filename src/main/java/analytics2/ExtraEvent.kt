/*
 * Passes all arguments straight to AnalyticsEvent and adds nothing of its own; omitted values take
 * the base defaults, so timeStamp is the current time in milliseconds and both flags are false.
 */
package analytics2

class ExtraEvent(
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
): AnalyticsEvent(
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
