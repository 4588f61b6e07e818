/*
 * User record with two boolean flags, a nullable country code, an override flag and a nullable
 * AntiAddictionUser.
 */
package app.config3

data class User(
    val isPayingUser: Boolean,
    val isH: Boolean,
    val countryCode: String?,
    val showCountryCodeOverride: Boolean,
    val antiAddictionUser: AntiAddictionUser?
)
