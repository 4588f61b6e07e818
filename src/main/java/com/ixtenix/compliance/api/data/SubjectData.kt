package com.ixtenix.compliance.api.data

import androidx.annotation.Keep
import java.util.Locale

/**
 * Additional user data.
 */
data class SubjectData(
    /**
     * Birth year provided by subject.
     */
    val birthYear: Int? = null,

    /**
     * Gender provided by subject.
     */
    val gender: String? = null
) {
    override fun toString(): String {
        return "SubjectData[birthYear=$birthYear, gender=$gender]"
    }

    sealed class Origin {
        class External protected constructor() : Origin()

        /**
         * Internal is the only origin that getSubjectData accepts.
         */
        data object Internal : Origin() {
            override fun toString(): String {
                return "INTERNAL"
            }
        }
    }

    @Keep
    enum class Gender {
        /**
         * Order matters because parse returns the first name that matches.
         */
        Undefined, Male, Female;

        companion object {
            // Matches the first gender whose lowercase name starts with the lowercase value
            fun parse(value: String?): Gender {
                return value?.let {
                    // Locale.ROOT keeps lowercasing independent of the device locale, so the
                    // comparison behaves the same in every locale.
                    val valueInLowercase = it.lowercase(Locale.ROOT)
                    // With prefix matching, "m" or "MAL" gives Male and "fe" gives Female. A null
                    // value or a value matching no name gives Undefined.
                    values().firstOrNull { gender ->
                        gender.name.lowercase(Locale.ROOT).startsWith(valueInLowercase)
                    }
                } ?: Undefined
            }
        }
    }
}
