package analytics3

import analytics6.AnalyticsCallback
import appservices.ExternalAnalyticsTracker

/**
 * The core interface for the analytics service.
 * This interface defines the essential methods for initializing the analytics
 * system and logging events. Its implementation is responsible for managing
 * the lifecycle of all external analytics trackers.
 */
interface Analytics : BaseAnalytics {
    /**
     * Starts the analytics system with the given listener and external trackers.
     */
    fun start(listener: AnalyticsCallback?, externalTrackerList: List<ExternalAnalyticsTracker>)

    companion object {
        // View counts that trigger an extra rewarded_video_<n>_views event in logTrackerEvent;
        // only exact matches count, so a count of 6 adds nothing.
        val videoCountThresholds = listOf(5, 10, 15, 25)
    }

}
