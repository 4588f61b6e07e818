/*
 * Declares suspending lookups for the country code, with a user override that can replace the
 * remote value.
 */
package app.config5

interface CountryManager {
    suspend fun getRemoteConfigCountryCode(): String?

    suspend fun setUserCountryCodeOverride(countryCode: String)

    suspend fun getUserChosenCountryCode(): String?

    suspend fun getUserCountryCodeOverride(): String?

    suspend fun isCountryCodeOverrideEnabled(): Boolean
}
