package com.ixtenix.engine.compliance

/**
 * Engine-facing compliance queries and screens.
 */
interface ComplianceBinding {
    fun canShowCompliancePreferencesSettings(): Boolean

    fun collectUserCompliancePreferences()

    fun getAdvertisingId(): String

    fun getUserAge(): Int

    fun getUserGender(): Int

    fun isAgeGateProcessCompleted(): Boolean

    /**
     * @param complianceCheck name of the check, e.g. "INTEREST_BASED_ADS"
     * @param id id of the vendor or feature the check is for
     */
    fun isCompliant(complianceCheck: String, id: String): Boolean

    fun showCompliancePreferencesSettings()
}
