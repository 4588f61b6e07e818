/*
 * Base class for failure reports under compliance/invalid-state, always consented and immediate;
 * subclasses supply the param1 tag.
 */
package analytics2

abstract class InvalidStateEvent(
    eventTag: String,
    param2: String? = null,
    data: String? = null
): AnalyticsEvent(
    groupId = "compliance",
    eventId = "invalid-state",
    alwaysEnabled = true,
    data = data,
    param1 = eventTag,
    param2 = param2,
    immediate = true
)
