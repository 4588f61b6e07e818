package com.a11.compliance.api.data

/**
 * Store for user-specific compliance data.
 */
interface SubjectDataStore {
    /**
     * Whether the subject has given consent to access their preferences.
     */
    fun isConsentGiven(): Boolean?

    /**
     * Vendor identification or registration identification key string for this app.
     */
    val vendorId: String

    /**
     * Returns a [SubjectData] object populated with data according to the provided [SubjectData.SubjectDataOrigin].
     */
    fun applyOrigin(origin: SubjectData.SubjectDataOrigin.InternalOrigin): SubjectData?
}
