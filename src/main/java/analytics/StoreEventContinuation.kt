/*
 * Suspending extension that calls the tracker's storeEvent with a null argument.
 */
package analytics

internal suspend fun O7AnalyticsTracker.resumeStoreEvent() {
    storeEvent(null)
}
