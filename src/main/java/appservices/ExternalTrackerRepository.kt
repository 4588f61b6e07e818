package appservices

/**
 * Counts the rewarded videos watched, for the view-count milestones sent to the external trackers.
 */
interface ExternalTrackerRepository {
    /** Adds one view and returns the new count. */
    fun incrementVideoCount(): Int
}
