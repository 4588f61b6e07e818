/*
 * Analytics modes, each paired with an optional tag; UNPROTECTED carries none.
 */
package com.a11.compliance.core.analytics

import androidx.annotation.Keep

@Keep
enum class ComplianceMode(val tag: String?) {
    PROTECTED("protected"),
    UNPROTECTED(null)
}
