/*
 * Pairs two optional banner settings, and either one may be null independently of the other.
 */
package app.config3

data class NativeAppConfig(
    val privacyPolicyBanner: PrivacyPolicyBanner?,
    val appUpdateBanner: AppUpdateBanner?
)
