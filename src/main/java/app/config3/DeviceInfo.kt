/*
 * Device section in which only disabledNotifications is required and the other two may be null.
 */
package app.config3

data class DeviceInfo(
    val displayObstructions: DisplayObstructions?,
    val disabledNotifications: DisabledNotifications,
    val anrWatchDog: AnrWatchDogConfig?)
