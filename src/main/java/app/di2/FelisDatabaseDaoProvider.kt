package app.di2

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao

class FelisDatabaseDaoProvider(
    private val databaseProvider: FelisDatabaseProvider
) : ti.c_2 {

    /**
     * Each call goes through the database provider, which builds a new database.
     */
    override fun get(): O7AnalyticsEventsDao {
        val database = databaseProvider.get()
        val dao = database.o7AnalyticsEventsDao()
        ei.e0_2.i(dao)
        return dao
    }
}
