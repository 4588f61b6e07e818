/*
 * Suspending extension that calls send() on the tracker with no arguments.
 */
package analytics

internal suspend fun O7AnalyticsTracker.send() {
    send()
}
