/*
 * Dagger factory that opens a Room BillingDatabase stored in felis_billing.db, using the Context
 * taken from contextProvider.
 */
package app.component

import android.content.Context
import androidx.room.Room
import dagger.internal.Factory
import com.ixtenix.felis.billing.core.database.BillingDatabase

class BillingDatabaseProvider(
    val contextProvider: ServiceComponent.DispatchProvider
) : Factory<Any> {
    override fun get(): Any {
        val context = contextProvider.get() as Context
        val database = Room.databaseBuilder(
            context,
            BillingDatabase::class.java,
            "felis_billing.db"
        )
            .fallbackToDestructiveMigration()
            .build()
        return database as BillingDatabase
    }
}
