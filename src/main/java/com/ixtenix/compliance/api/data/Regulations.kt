package com.ixtenix.compliance.api.data

import androidx.annotation.Keep

/**
 * App supported regulations
 */
@Keep
enum class Regulations {
    /**
     * Declaration order fixes each constant's ordinal, so inserting or reordering entries changes
     * ordinal-based values.
     */
    PIPL,
    GDPR,      // European union regulation
    LGPD,      // Brazil's consolidated privacy law
    COPPA,     // Children's Online Privacy Protection Act (US)
    CCPA,      // The California Consumer Privacy Act (US)
    ROTW,      // Rest of the world, everything outside defined regulations
    DEFAULT;
}
