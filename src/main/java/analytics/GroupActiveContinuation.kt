/*
 * True only if the analytics config's active groups contain groupId; a null config gives false.
 */
package analytics

internal suspend fun O7AnalyticsTracker.isGroupActiveBlocking(groupId: String?): Boolean {
    val o7AnalyticsConfig = config.getAnalytics()
    return (o7AnalyticsConfig != null && o7AnalyticsConfig.activeGroups?.contains(groupId) == true)
}
