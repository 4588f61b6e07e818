/*
 * Gives AppProtectedPolicy from app.consent.checks the name DefaultComplianceChecker here.
 */
package compliance.checker

typealias DefaultComplianceChecker = app.consent.checks.AppProtectedPolicy
