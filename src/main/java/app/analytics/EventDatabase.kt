/*
 * Reads events out of an existing legacy SQLite file, bqevent.db, and later deletes it. The helper
 * creates no tables and runs no upgrades, so the event table must already exist. Callers should
 * read all events before calling delete, which closes the helper.
 */
package app.analytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class EventDatabase(private val context: Context) :
    SQLiteOpenHelper(context, "bqevent.db", null, 1) {

    fun getEvents(): ArrayList<LegacyEvent> {
        val events = ArrayList<LegacyEvent>()
        // Rows come back ordered by seqnum ascending, and a missing event table makes the query
        // throw SQLiteException.
        readableDatabase.query(
            TABLE_EVENTS,
            arrayOf(COL_SEQ_NUM, COL_DATA),
            null,
            null,
            null,
            null,
            "$COL_SEQ_NUM ASC",
            null
        ).use { cursor ->
            val seqNumIndex = cursor.getColumnIndexOrThrow(COL_SEQ_NUM)
            val dataIndex = cursor.getColumnIndexOrThrow(COL_DATA)
            while (cursor.moveToNext()) {
                val seqNum = cursor.getLong(seqNumIndex)
                val data = cursor.getString(dataIndex)
                events.add(LegacyEvent(data, seqNum))
            }
        }
        return events
    }

    fun delete() {
        close()
        context.deleteDatabase("bqevent.db")
    }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private companion object {
        const val TABLE_EVENTS = "event"
        const val COL_SEQ_NUM = "seqnum"
        const val COL_DATA = "data"
    }
}
