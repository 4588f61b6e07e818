package app.consent

import app.consent.model.CheckResult
import app.consent.model.CheckResult.CheckResultReason as Reason
import subject.info.ComplianceResult

class ComplianceResultMapper {
    /**
     * Copies passed as is. A null reason stays null, and each Reason maps to the
     * ComplianceResult.Reason of the same name.
     */
    fun mapComplianceResult(
        complianceCheckResult: CheckResult,
    ): ComplianceResult {
        return ComplianceResult(
            passed = complianceCheckResult.passed,
            reason = complianceCheckResult.reason?.let { complianceFailedReason ->
                when (complianceFailedReason) {
                    Reason.APP_PROTECTED_MODE_ACTIVE -> ComplianceResult.Reason.APP_PROTECTED_MODE_ACTIVE
                    Reason.COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED -> ComplianceResult.Reason.COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED
                    Reason.REMOTE_PROTECTED_MODE_ACTIVE -> ComplianceResult.Reason.REMOTE_PROTECTED_MODE_ACTIVE
                    Reason.VENDOR_AGE_LIMIT_NOT_PASSED -> ComplianceResult.Reason.VENDOR_AGE_LIMIT_NOT_PASSED
                    Reason.APP_CONSENT_NOT_GIVEN -> ComplianceResult.Reason.APP_CONSENT_NOT_GIVEN
                    Reason.SYSTEM_CONSENT_NOT_GIVEN -> ComplianceResult.Reason.SYSTEM_CONSENT_NOT_GIVEN
                    Reason.VENDOR_CONSENT_NOT_GIVEN -> ComplianceResult.Reason.VENDOR_CONSENT_NOT_GIVEN
                }
            },
        )
    }
}
