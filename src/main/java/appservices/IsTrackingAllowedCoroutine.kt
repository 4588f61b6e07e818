/*
 * Asks compliance whether this tracker, by its id name, may log third-party analytics.
 */
package appservices

import app.analytics2.FirebaseExternalEventTracker

suspend fun FirebaseExternalEventTracker.isTrackingAllowed(): Boolean = compliance.complianceChecker.isThirdPartyAnalyticsAllowed(trackerId.name).allowed
