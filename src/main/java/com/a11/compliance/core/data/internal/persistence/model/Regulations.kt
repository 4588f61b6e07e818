/*
 * Enumerates the regulation values a payload's activeRegulation can hold.
 */
package com.a11.compliance.core.data.internal.persistence.model

import androidx.annotation.Keep

@Keep
enum class Regulations {
    PIPL,
    GDPR,
    LGPD,
    COPPA,
    CCPA,
    ROTW,
    DEFAULT,
}
