package app.lazy

import java.text.DateFormat
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.MarkerFactory

/**
 * Util class to initialize all logging related objects
 * when first used.
 */
public object LogUtils {

    /**
     * The root logger is resolved on first access, not when the object loads.
     */
    @get:JvmName("rootLogger")
    public val logger: Logger by lazy { LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) }
    /**
     * The formatter is created on the first formatTime call.
     */
    private val timeFormat = lazy { DateFormat.getDateTimeInstance() }

    /**
     * The same root logger as [logger], for callers that ask for it by call.
     */
    @JvmStatic
    public fun getLogger(): Logger = logger

    @JvmStatic
    public fun logger(): Logger = logger

    /**
     * Logs the message at trace level under a marker named after the tag.
     */
    @JvmStatic
    public fun trace(tag: String, message: String) {
        logger.trace(MarkerFactory.getMarker(tag), message)
    }

    @JvmStatic
    public fun formatTime(time: Long): String {
        return timeFormat.value.format(time)
    }
}
