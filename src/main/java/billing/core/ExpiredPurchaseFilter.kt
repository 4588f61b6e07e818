/*
 * Forwards to the wrapped collector only those purchases whose processor state is Expired, and
 * silently drops every other purchase.
 */
package billing.core

import com.ixtenix.felis.billing.core.database.Purchase
import app.billing.db.ProcessorState
import kotlinx.coroutines.flow.FlowCollector

internal class ExpiredPurchaseFilter(private val downstream: FlowCollector<Purchase>) :
    FlowCollector<Purchase> {
    override suspend fun emit(value: Purchase) {
        if (value.processorState == ProcessorState.Expired) {
            downstream.emit(value)
        }
    }
}
