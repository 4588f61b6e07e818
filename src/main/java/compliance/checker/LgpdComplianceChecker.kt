/*
 * Names OptOutComplianceChecker LgpdComplianceChecker here; RotwComplianceChecker is the same
 * type.
 */
package compliance.checker

typealias LgpdComplianceChecker = app.consent.checks.OptOutComplianceChecker
