package app.lazy

import java.text.DateFormat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Util class to initialize all logging related objects
 * when first used.
 */
public object LogUtils {

    /**
     * The root logger is resolved on first access, not when the object loads.
     */
    @JvmStatic
    public val logger: Logger by lazy { LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) }
    /**
     * The formatter is created on the first formatTime call.
     */
    private val timeFormat = lazy { DateFormat.getDateTimeInstance() }

    @JvmStatic
    public fun formatTime(time: Long): String {
        return timeFormat.value.format(time)
    }
}
