/*
 * Every call is forwarded to the shared fileLogger only while enabled is true. error and warn drop
 * their throwable, and the two aliases just call log.
 */
package app.compliance.core

object AppLogger {
    var enabled = false
    val isEnabled get() = enabled
    val fileLoggingEnabled get() = enabled
    /**
     * This must be assigned before any call made while enabled is true, or the lateinit read
     * throws.
     */
    lateinit var fileLogger: FileLogger

    fun log(message: String) {
        if (enabled) fileLogger.log(message)
    }

    fun error(message: String, @Suppress("UNUSED_PARAMETER") t: Throwable? = null) {
        if (enabled) fileLogger.log(message)
    }

    fun warn(message: String, @Suppress("UNUSED_PARAMETER") t: Throwable? = null) {
        if (enabled) fileLogger.log(message)
    }

    fun insertSingleLog(message: String) = log(message)

    fun logToFile(message: String) = log(message)
}
