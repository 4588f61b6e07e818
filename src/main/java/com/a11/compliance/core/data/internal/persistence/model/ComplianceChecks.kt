/*
 * Lists the kinds of compliance check; ComplianceCheck.id holds one of them, read and written
 * through the adapter Moshi supplies for this type.
 */
package com.a11.compliance.core.data.internal.persistence.model

import androidx.annotation.Keep

@Keep
enum class ComplianceChecks {
    INTEREST_BASED_ADS,
    IN_APP_PURCHASES,
    RATE_APP,
    THIRD_PARTY_ANALYTICS,
    CONVERSION_TRACKING,
    NON_KIDS_CONTENT,
    THIRD_PARTY_USER_ACCOUNT,
    INTERNAL_USER_DATA_SHARING,
    AGE_LIMIT_PASSED,
    VENDOR_INITIALISATION,
    EXTERNAL_APP_REDIRECTION,
    ADVERTISING_ID_SHARING_ALLOWED,
    SCREEN_RECORDING,
}
