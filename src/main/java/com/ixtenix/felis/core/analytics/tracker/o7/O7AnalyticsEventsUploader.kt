/*
 * Uploads stored events: sendPendingEvents reads up to limit of the oldest rows and hands them to
 * sendBatch inside the DAO's sendEventsBatch, so the seqNums sendBatch returns are deleted in that
 * transaction; the DAO and API are resolved on first get().
 */
package com.ixtenix.felis.core.analytics.tracker.o7

import analytics.EventsApi
import analytics.sendBatchToBe as sendBatch

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider

import dagger.Lazy

class O7AnalyticsEventsUploader(val api: Lazy<EventsApi>, val commonQueryParamsProvider: CommonQueryParamsProvider, val dao: Lazy<O7AnalyticsEventsDao>) {
    suspend fun sendPendingEvents(limit: Int) {
        val oldestEvents = dao.get().getOldestEvents(limit)
        sendBatchToBe(oldestEvents)
    }

    private suspend fun sendBatchToBe(events: List<O7AnalyticsEvent>) {
        dao.get().sendEventsBatch { sendBatch(events) }
    }
}
