package subject.info

/**
 * Outcome of a compliance check as the public API gives it; reason is null when the check passed.
 * One type with the checkers' [app.consent.model.CheckResult].
 */
typealias ComplianceResult = app.consent.model.CheckResult
