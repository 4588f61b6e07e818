/*
 * Wraps one analytics event as a ConsentInfo, so it can travel the same channel and listener as
 * consent updates. Each constructor value is kept private and exposed only through the ConsentInfo
 * getters, and each getter returns one field under a different name. Subclasses fix some of these
 * values. EventSink.send queues an instance, and EventSinkProvider forwards it to a
 * ConsentListener.
 */
package analytics2

import app.consent.model.ConsentInfo

open class AnalyticsEvent(
    private val groupId: String,
    private val eventId: String,
    private val timeStamp: Long = System.currentTimeMillis(),
    private val elapsedTime: Long? = null,
    private val alwaysEnabled: Boolean = false,
    private val data: String? = null,
    private val param1: String? = null,
    private val param2: String? = null,
    private val param3: Long? = null,
    private val param4: Long? = null,
    private val param5: String? = null,
    private val immediate: Boolean = false
): ConsentInfo {
    /**
     * Consent depends on alwaysEnabled alone, so it stays false unless the caller or a subclass
     * sets it.
     */
    override fun isConsented(): Boolean {
        return alwaysEnabled
    }

    /**
     * param3 is reported as the creation time and param4 as the expiry; neither value is checked
     * to be a time.
     */
    override fun getCreatedAt(): Long? {
        return param3
    }

    /**
     * The consent group is the eventId; getGroupId returns groupId on its own.
     */
    override fun getConsentGroup(): String {
        return eventId
    }

    override fun getExpiresAt(): Long? {
        return param4
    }

    override fun getSource(): String? {
        return param5
    }

    override fun getSubjectId(): String? {
        return param1
    }

    /**
     * The update time reported here is the elapsedTime value.
     */
    override fun getUpdatedAt(): Long? {
        return elapsedTime
    }

    override fun getLanguage(): String? {
        return param2
    }

    override fun getData(): String? {
        return data
    }

    override fun getGroupId(): String {
        return groupId
    }

    override fun getTimeStamp(): Long {
        return timeStamp
    }

    /**
     * Tracking follows the immediate flag.
     */
    override fun isTracking(): Boolean {
        return immediate
    }

    /**
     * Null fields print as the text null, inside quotes for string fields, e.g. data='null';
     * immediate is also quoted even though it is a Boolean.
     */
    override fun toString(): String {
        return "AnalyticsEvent: {" +
                "groupId='" + groupId + "'," +
                "eventId='" + eventId + "'," +
                "timeStamp=" + timeStamp + "," +
                "elapsedTime=" + elapsedTime + "," +
                "alwaysEnabled=" + alwaysEnabled + "," +
                "data='" + data + "'," +
                "param1='" + param1 + "'," +
                "param2='" + param2 + "'," +
                "param3=" + param3 + "," +
                "param4=" + param4 + "," +
                "param5='" + param5 + "'," +
                "immediate='" + immediate + "'}"
    }
}
