package analytics.appsflyer

// Tracking is allowed when this tracker has consent or parental mode is active behind a parental gate
internal class IsTrackingAllowedContinuation(
    private val tracker: AppsFlyerExternalEventTracker
): suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val checker = tracker.compliance.complianceChecker
        // Consent is looked up by this tracker's id name, unlike the general policy used for AAID.
        return checker.isThirdPartyAnalyticsAllowed(tracker.trackerId.name).allowed
                || tracker.hasParentalGate && tracker.isParentalModeActive
    }
}
