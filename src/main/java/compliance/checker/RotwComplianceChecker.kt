/*
 * Names OptOutComplianceChecker RotwComplianceChecker here; LgpdComplianceChecker is the same
 * type.
 */
package compliance.checker

typealias RotwComplianceChecker = app.consent.checks.OptOutComplianceChecker
