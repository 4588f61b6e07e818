package com.a11.compliance.api.data

import androidx.annotation.Keep

/**
 * A [SubjectData] object is a collection of subject-specific data used for compliance.
 *
 * @property birthYear  the 4-digit year of the subject's birth, if reliably accessible
 * @property gender     the gender of the subject, if accessible and known
 */
data class SubjectData internal constructor(
    internal val birthYear: Int? = null,
    internal val gender: String? = null
) {

    /**
     * Either field may print as null when it was never populated.
     */
    override fun toString(): String = "SubjectData[birthYear=$birthYear, gender=$gender]"

    /**
     * Represents a Subject's gender.
     *
     * @property Undefined  if the Subject's gender is unknown to the vendor, or the information has not been accessible
     * @property Male       if the Subject's gender is known and male
     * @property Female     if the Subject's gender is known and female
     */
    @Keep
    enum class Gender {
        Undefined, Male, Female;

        companion object
    }

    /**
     * "Describes" the origin of a [SubjectData] object for proper population of its properties.
     */
    sealed class SubjectDataOrigin {
        /**
         * A data origin for the Internal Vendor themselves.
         */
        data object InternalOrigin : SubjectDataOrigin() {
            /**
             * Prints INTERNAL instead of the data object's generated name.
             */
            override fun toString(): String {
                return "INTERNAL"
            }
        }

        /**
         * vendorId is only a constructor parameter, not a property, so it is not stored. Without
         * an equals override, two VendorOrigin instances are equal only when they are the same
         * object.
         */
        class VendorOrigin(vendorId: String) : SubjectDataOrigin()
    }

}
