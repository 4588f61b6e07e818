/*
 * Lets the engine read or set a user country-code override and ask whether it must be shown.
 */
package com.ixtenix.engine.countrymanager

/**
 * Engine-facing user country override.
 */
interface CountryManagerBinding {
    fun getUserCountryCodeOverride(): String?

    fun mustShowCountryCodeOverride(): Boolean

    fun setUserCountryCodeOverride(countryCode: String)
}
