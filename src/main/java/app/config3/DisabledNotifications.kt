package app.config3

/**
 * The device info's disabled-notifications setting, carried in the config as a string.
 */
data class DisabledNotifications(
    val value: String?
)
