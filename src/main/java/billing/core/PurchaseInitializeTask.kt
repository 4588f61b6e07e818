/*
 * Collects the repository's purchase updates and keeps only Expired ones in the processor's
 * purchases list.
 */
package billing.core

internal class PurchaseInitializeTask(
    private val processor: PurchaseProcessor
) {
    suspend fun run() {
        processor.purchaseRepository.purchaseUpdates
            .collect(ExpiredPurchaseFilter(PurchaseCollector(processor)))
    }
}
