/*
 * Appends each emitted purchase to the processor's shared purchases list while holding that list's
 * monitor, so concurrent additions are serialised.
 */
package billing.core

import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.flow.FlowCollector

internal class PurchaseCollector(
    private val processor: PurchaseProcessor
) : FlowCollector<Purchase> {
    override suspend fun emit(value: Purchase) {
        synchronized(processor.purchases) {
            processor.purchases.add(value)
        }
    }
}
