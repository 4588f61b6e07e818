/*
 * Suspending shortcut that calls the repository's send with argument 0.
 */
package analytics

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsRepositoryImpl

internal suspend fun O7AnalyticsRepositoryImpl.send() {
    send(0)
}
