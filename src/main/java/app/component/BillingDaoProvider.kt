package app.component

import app.di.AnalyticsInternalFactory
import app.di.Factory
import com.ixtenix.felis.billing.core.database.BillingDatabase
import dagger.internal.Preconditions

class BillingDaoProvider(
    val databaseProvider: AnalyticsInternalFactory
) : Factory<Any> {
    override fun get(): Any {
        // The factory must return a BillingDatabase; any other type throws ClassCastException
        // here.
        val database = databaseProvider.get() as BillingDatabase
        val dao = database.purchaseDao()
        Preconditions.checkNotNullFromProvides(dao)
        return dao
    }
}
