/*
 * Declares a Room database whose only exposed accessor hands out the analytics events DAO.
 */
package com.ixtenix.felis.core.analytics.tracker.o7.database

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao
import androidx.room.RoomDatabase

abstract class FelisDatabase: RoomDatabase() {
    abstract fun analyticsEventsDao(): O7AnalyticsEventsDao

    companion object
}
