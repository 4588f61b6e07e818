/*
 * Gives RateAppPolicy from app.consent.checks the name CoppaComplianceChecker here.
 */
package compliance.checker

typealias CoppaComplianceChecker = app.consent.checks.RateAppPolicy
