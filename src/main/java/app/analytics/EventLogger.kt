package app.analytics

import app.lazy.LogUtils

/**
 * How an ad event came about.
 */
enum class EventTrigger { Manual, Automatic }

/**
 * Writes ad events, with their parameters and trigger, to the app's log.
 */
object EventLogger {
    fun log(name: String, params: Map<String, String>, trigger: EventTrigger) {
        LogUtils.getLogger().info("{} {} ({})", name, params, trigger)
    }
}
