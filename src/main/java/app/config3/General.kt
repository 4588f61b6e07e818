/*
 * Immutable holder for a nullable client country code and a first-install flag.
 */
package app.config3

data class General(
    val clientCountryCode: String?,
    val isFirstInstall: Boolean
)
