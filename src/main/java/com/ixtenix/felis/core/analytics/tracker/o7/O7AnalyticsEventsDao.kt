/*
 * Room DAO over the o7_analytics_events table: producers store through insertWithOverflow, which
 * caps the row count, and senders read the oldest rows by seqNum and pass a send block to
 * sendEventsBatch, which deletes the seqNums that block returns.
 */
package com.ixtenix.felis.core.analytics.tracker.o7

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface O7AnalyticsEventsDao {
    @Insert
    suspend fun updateEvent(event: O7AnalyticsEvent)

    @Query("SELECT * FROM o7_analytics_events ORDER BY seqNum ASC LIMIT (:limit)")
    suspend fun getOldestEvents(limit: Int): List<O7AnalyticsEvent>

    @Query("DELETE FROM o7_analytics_events WHERE seqNum IN (:seqNums)")
    suspend fun deleteSentEvents(seqNums: List<Int>)

    @Query("DELETE FROM o7_analytics_events")
    suspend fun deleteAllEvents()

    @Query("SELECT COUNT(*) FROM o7_analytics_events")
    suspend fun getEventCount(): Int

    @Query("SELECT EXISTS (SELECT * FROM o7_analytics_events WHERE `immediate` == 1 LIMIT 1)")
    suspend fun hasImmediateEvents(): Boolean

    // Removes the events whose sequence numbers the block reports as sent
    @Transaction
    suspend fun sendEventsBatch(block: suspend () -> List<Int>) {
        // If the block throws, the delete below never runs and the events stay stored.
        val sentIds = block()
        deleteSentEvents(sentIds)
    }

    // Clears the whole table once the limit is reached, then stores the event
    @Transaction
    suspend fun insertWithOverflow(event: O7AnalyticsEvent, limit: Int = 5000) {
        // With the default limit of 5000, a table holding 5000 rows is emptied, so after the
        // insert it holds 1 row.
        if (getEventCount() >= limit) {
            deleteAllEvents()
        }

        updateEvent(event)
    }
}
