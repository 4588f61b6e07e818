/*
 * Banner values in which title, action and url may each be null.
 */
package app.config3

data class AppUpdateBanner (
    val title: String?,
    val action: String?,
    val url: String?
)
