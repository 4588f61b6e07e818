package analytics5

/**
 * Kind of an event for the external trackers; each tracker logs only the types it lists.
 */
enum class AnalyticsEventType {
    GAME,
    REWARDED_VIDEO_IMPRESSION,
    PURCHASE_SUCCESS,
    PURCHASE_VERIFIED,
    AD_REVENUE,
    CN_PRIVACY_PASSED
}
