package app.config3

/**
 * The ANR watchdog action, carried in the config as an int code.
 */
data class AnrAction(
    val code: Int
)
