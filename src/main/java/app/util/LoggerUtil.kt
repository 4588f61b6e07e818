package app.util

import org.slf4j.Logger
import org.slf4j.MarkerFactory

/**
 * Logs [value] under the marker [name] at debug level and returns it, so a lazy initializer can
 * log what it resolved.
 */
fun <T> Logger.logWithMarker(name: String, value: T): T {
    debug(MarkerFactory.getMarker(name), "{}", value)
    return value
}
