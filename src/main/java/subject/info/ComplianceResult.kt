package subject.info

/**
 * Outcome of a compliance check as the public API gives it; reason is null when the check passed.
 */
data class ComplianceResult(
    val passed: Boolean,
    val reason: Reason? = null
) {
    val allowed: Boolean
        get() = passed

    enum class Reason {
        APP_PROTECTED_MODE_ACTIVE,
        COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED,
        REMOTE_PROTECTED_MODE_ACTIVE,
        VENDOR_AGE_LIMIT_NOT_PASSED,
        APP_CONSENT_NOT_GIVEN,
        SYSTEM_CONSENT_NOT_GIVEN,
        VENDOR_CONSENT_NOT_GIVEN
    }
}
