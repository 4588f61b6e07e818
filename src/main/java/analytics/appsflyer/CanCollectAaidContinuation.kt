package analytics.appsflyer

// AAID may be collected when the consent policy allows it or parental mode is active behind a parental gate
internal class CanCollectAaidContinuation(
    private val tracker: AppsFlyerExternalEventTracker
): suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val checker = tracker.compliance.complianceChecker
        // && binds tighter than ||, so the gate and active parental mode must both hold.
        return checker.isAdvertisingUserDataSharingAllowed().allowed || tracker.hasParentalGate && tracker.isParentalModeActive
    }
}
