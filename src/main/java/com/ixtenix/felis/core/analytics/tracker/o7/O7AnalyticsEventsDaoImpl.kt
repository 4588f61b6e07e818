/*
 * Implements the events DAO by hand over FelisDatabase_Impl. The read methods acquire a
 * RoomSQLiteQuery, bind it and run a helper callable through CoroutinesRoom.execute, and the write
 * methods run task objects the same way. The two composite methods call the interface defaults
 * inside database.withTransaction.
 */
package com.ixtenix.felis.core.analytics.tracker.o7

import android.os.CancellationSignal

import analytics.ClearEventsTask
import analytics.DeleteEventsCallable
import analytics.EventInsertTask
import analytics.EventInsertionAdapter
import analytics.EventUpdateAdapter
import analytics.LoadEventsCallable
import analytics.OldestEventDeleter
import analytics.ScalarQueryCallable

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.withTransaction

import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase_Impl

class O7AnalyticsEventsDaoImpl(@JvmField val database: FelisDatabase_Impl) : O7AnalyticsEventsDao {
    @JvmField val insertionAdapter: EventInsertionAdapter = EventInsertionAdapter(database)
    @JvmField val deleteAdapter: OldestEventDeleter

    init {
        EventUpdateAdapter(database)
        deleteAdapter = OldestEventDeleter(database)
    }

    override suspend fun getOldestEvents(limit: Int): List<O7AnalyticsEvent> {
        // The single ? placeholder is bound at index 1, since SQLite parameter indices start at 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM o7_analytics_events ORDER BY seqNum ASC LIMIT (?)", 1)
        query.bindLong(1, limit.toLong())
        // Read queries pass false for the in-transaction flag, while the writes below pass true,
        // so each write runs in a transaction.
        return CoroutinesRoom.execute(database, false, CancellationSignal(), LoadEventsCallable(this, query)) as List<O7AnalyticsEvent>
    }

    override suspend fun deleteAllEvents() {
        CoroutinesRoom.execute(database, true, ClearEventsTask(this))
    }

    override suspend fun hasImmediateEvents(): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT * FROM o7_analytics_events WHERE `immediate` == 1 LIMIT 1)", 0)
        return CoroutinesRoom.execute(database, false, CancellationSignal(), ScalarQueryCallable(this, query, 0)) as Boolean
    }

    override suspend fun deleteSentEvents(seqNums: List<Int>) {
        CoroutinesRoom.execute(database, true, DeleteEventsCallable(this, seqNums))
    }

    override suspend fun getEventCount(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM o7_analytics_events", 0)
        return CoroutinesRoom.execute(database, false, CancellationSignal(), ScalarQueryCallable(this, query, 1)) as Int
    }

    override suspend fun sendEventsBatch(block: suspend () -> List<Int>) {
        // Wrapping the interface default in withTransaction keeps the send block and the delete in
        // one transaction, which is rolled back if either throws.
        database.withTransaction { super.sendEventsBatch(block) }
    }

    override suspend fun updateEvent(event: O7AnalyticsEvent) {
        CoroutinesRoom.execute(database, true, EventInsertTask(this, event))
    }

    override suspend fun insertWithOverflow(event: O7AnalyticsEvent, limit: Int) {
        // The count check, the possible clear and the insert run atomically, so no other write
        // lands between them; the limit default comes from the interface declaration.
        database.withTransaction { super.insertWithOverflow(event, limit) }
    }
}
