/*
 * Copies events from the legacy bqevent.db into Room's o7_analytics_events table when Room first
 * creates its database. Each stored JSON string is parsed into an O7AnalyticsEvent, given the
 * legacy sequence number and inserted as a row. Any failure empties the target table and resets
 * its counter instead, and the legacy file is deleted afterwards in every case.
 */
package app.analytics

import android.content.ContentValues
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import injection.JsonSerializer
import dagger.Lazy
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import android.database.sqlite.SQLiteDatabase

class EventMigration(
    private val database: EventDatabase?,
    private val jsonParser: Lazy<JsonSerializer>,
) : RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {
        // A null legacy database means there is nothing to import, and no legacy file is deleted.
        val database = this.database ?: return
        try {
            val jsonParser = jsonParser.get()
            database.getEvents().forEach { legacyEvent ->
                val event = jsonParser.fromJson(O7AnalyticsEvent::class.java, legacyEvent.data)
                    ?: throw Exception("Parsing event failed: ${legacyEvent.data}")
                // toInt keeps only the low 32 bits, so a sequence number above Int.MAX_VALUE wraps
                // to a different value.
                event.sequenceNumber = legacyEvent.sequenceNumber.toInt()
                db.insert("o7_analytics_events", SQLiteDatabase.CONFLICT_REPLACE, event.toContentValues())
            }
        } catch (e: Exception) {
            // Clearing all rows and the table's SQLITE_SEQUENCE entry, where SQLite keeps
            // AUTOINCREMENT counters, discards a partial import so old and new events never end up
            // mixed.
            db.delete("o7_analytics_events", null, null)
            db.delete(
                "SQLITE_SEQUENCE",
                "NAME=?",
                arrayOf("o7_analytics_events"),
            )
        } finally {
            database.delete()
        }
    }

    private fun O7AnalyticsEvent.toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("seqNum", sequenceNumber)
        values.put("gid", groupId)
        values.put("eid", eventId)
        values.put("rts", timeStamp)
        values.put("p1", param1)
        values.put("p2", param2)
        values.put("p3", param3)
        values.put("p4", param4)
        values.put("p5", param5)
        values.put("data", data)
        values.put("reportingId", reportingId)
        values.put("res", elapsedTime)
        values.put("appVersion", appVersion)
        values.put("sid", sessionId)
        values.put("usid", engineSessionId)
        values.put("wifi", network)
        values.put("rtzo", timeZoneOffset)
        values.put("oDE", isOnDemand)
        // Imported events are always stored with immediate set to false.
        values.put("immediate", false)
        return values
    }
}
