/*
 * Gives AnalyticsConsentPolicy from app.consent.checks the name GdprComplianceChecker here.
 */
package compliance.checker

typealias GdprComplianceChecker = app.consent.checks.AnalyticsConsentPolicy
