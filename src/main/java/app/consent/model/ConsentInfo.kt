/*
 * Getter-only consent record; only getTimeStamp, getGroupId, getConsentGroup and the two Boolean
 * flags are non-null, the rest may return null.
 */
package app.consent.model

interface ConsentInfo {
    fun getTimeStamp(): Long
    fun getData(): String?
    fun getSubjectId(): String?
    fun getGroupId(): String
    fun getConsentGroup(): String
    fun getLanguage(): String?
    fun getSource(): String?
    fun getCreatedAt(): Long?
    fun getUpdatedAt(): Long?
    fun getExpiresAt(): Long?
    fun isTracking(): Boolean
    fun isConsented(): Boolean
}
