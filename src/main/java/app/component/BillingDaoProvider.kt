/*
 * Dagger factory that casts the value from databaseProvider to BillingDatabase and returns its
 * purchaseDao. It throws if that DAO is null, and a value of another type fails the cast.
 */
package app.component

import dagger.internal.Factory
import javax.inject.Provider
import com.ixtenix.felis.billing.core.database.BillingDatabase
import dagger.internal.Preconditions

class BillingDaoProvider(
    val databaseProvider: Provider<*>
) : Factory<Any> {
    override fun get(): Any {
        val database = databaseProvider.get() as BillingDatabase
        val dao = database.purchaseDao()
        Preconditions.checkNotNullFromProvides(dao)
        return dao
    }
}
