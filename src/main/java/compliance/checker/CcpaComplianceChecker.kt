/*
 * Gives ConsentComplianceChecker from app.consent.checks the name CcpaComplianceChecker here.
 */
package compliance.checker

typealias CcpaComplianceChecker = app.consent.checks.ConsentComplianceChecker
