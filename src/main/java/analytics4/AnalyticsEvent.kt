package analytics4

/**
 * AnalyticsEvent represents an individual analytics event.
 */

open class AnalyticsEvent(
    /**
     * Group id
     */
    val groupId: String,
    /**
     * Event id
     */
    val eventId: String,
    /**
     * Timestamp, indicates when event happened
     */
    val timeStamp: Long = System.currentTimeMillis(),
    /**
     * Elapsed time
     */
    val elapsedTime: Long? = null,
    /**
     * Boolean indicating that event should be sent even if usage analytics
     * are not enabled.
     */
    val alwaysEnabled: Boolean = false,
    /**
     * Long value sent with event
     */
    val extraValue: Long? = null,
    /**
     * String data sent with event
     */
    val data: String? = null,
    /**
     * Optional string parameter 1. May be null
     */
    val param1: String? = null,
    /**
     * Optional string parameter 2. May be null
     */
    val param2: String? = null,
    /**
     * Optional number parameter 1. May be null
     */
    val param3: Long? = null,
    /**
     * Optional number parameter 2. May be null
     */
    val param4: Long? = null,
    /**
     * Optional string parameter 5. May be null
     */
    val param5: String? = null,
    /**
     * Boolean indicating that event should be sent immediately.
     */
    val immediate: Boolean = false
) {

    /**
     * For logging only. String fields are wrapped in single quotes, so a null prints as 'null',
     * and extraValue is not included in the output.
     */
    override fun toString(): String {
        return "AnalyticsEvent: {" +
                "groupId='" + groupId + "'" +
                ",eventId='" + eventId + "'" +
                ",timeStamp=" + timeStamp +
                ",elapsedTime=" + elapsedTime +
                ",alwaysEnabled=" + alwaysEnabled +
                ",data='" + data + "'" +
                ",param1='" + param1 + "'" +
                ",param2='" + param2 + "'" +
                ",param3=" + param3 +
                ",param4=" + param4 +
                ",param5='" + param5 + "'" +
                ",immediate='" + immediate + "'" +
                "}"
    }
}
