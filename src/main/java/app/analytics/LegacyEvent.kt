/*
 * Holds one legacy event row's JSON text and sequence number, as read by EventDatabase.
 */
package app.analytics

data class LegacyEvent(
    val data: String,
    val sequenceNumber: Long,
) {

    override fun hashCode(): Int {
        return sequenceNumber.hashCode() * 31 + data.hashCode()
    }

    override fun toString(): String {
        return "O7AnalyticsLegacyEvent(sequenceNumber=$sequenceNumber, data=$data)"
    }
}
