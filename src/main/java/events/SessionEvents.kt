package events

import analytics4.AnalyticsEvent

/**
 * The app start events of the session group: a cold start, a hot start with the foreground time
 * before the pause in milliseconds and the background time in seconds, and the first run.
 */
class ColdStartEvent : AnalyticsEvent(groupId = "session-devel", eventId = "cold-start")

class HotStartEvent(foregroundMillis: Long, backgroundSeconds: Long) :
    AnalyticsEvent(groupId = "session-devel", eventId = "hot-start", param3 = foregroundMillis, param4 = backgroundSeconds)

class FirstRunEvent : AnalyticsEvent(groupId = "session-devel", eventId = "first-run")
