package app.consent.model

/**
 * Outcome of one internal compliance check; reason says why it failed and is null when allowed.
 */
data class CheckResult(
    val allowed: Boolean,
    val reason: CheckResultReason? = null
) {
    val passed: Boolean
        get() = allowed

    enum class CheckResultReason {
        APP_PROTECTED_MODE_ACTIVE,
        COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED,
        REMOTE_PROTECTED_MODE_ACTIVE,
        VENDOR_AGE_LIMIT_NOT_PASSED,
        APP_CONSENT_NOT_GIVEN,
        SYSTEM_CONSENT_NOT_GIVEN,
        VENDOR_CONSENT_NOT_GIVEN
    }
}
