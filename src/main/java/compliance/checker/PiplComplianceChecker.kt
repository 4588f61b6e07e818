/*
 * Gives TrackingVendorPolicy from app.consent.checks the name PiplComplianceChecker here.
 */
package compliance.checker

typealias PiplComplianceChecker = app.consent.checks.TrackingVendorPolicy
