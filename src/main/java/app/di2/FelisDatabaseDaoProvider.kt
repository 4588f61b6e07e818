/*
 * A Dagger factory that asks the database provider for a database on every get and returns its
 * analytics events DAO, throwing if the DAO is null.
 */
package app.di2

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao
import dagger.internal.Factory
import dagger.internal.Preconditions

class FelisDatabaseDaoProvider(
    private val databaseProvider: FelisDatabaseProvider
) : Factory<O7AnalyticsEventsDao> {

    override fun get(): O7AnalyticsEventsDao {
        val database = databaseProvider.get()
        val dao = database.analyticsEventsDao()
        Preconditions.checkNotNullFromProvides(dao)
        return dao
    }
}
