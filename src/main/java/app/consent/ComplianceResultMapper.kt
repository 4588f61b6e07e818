package app.consent

import app.consent.model.CheckResult
import subject.info.ComplianceResult

class ComplianceResultMapper {
    /**
     * The public result and the checkers' result are one type, so it is handed on as is.
     */
    fun mapComplianceResult(
        complianceCheckResult: CheckResult,
    ): ComplianceResult {
        return complianceCheckResult
    }
}
