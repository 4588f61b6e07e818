/*
 * Processes purchases in three stages: freshly synced ones, each initialised first; then any
 * queued in purchases, copied and cleared under its lock but processed outside it; then live
 * updates for as long as that flow runs.
 */
package billing.core

internal suspend fun PurchaseProcessor.startProcessingPurchases() {
    purchaseRepository.syncPurchases().forEach { purchase ->
        initPurchase(purchase)
        processPurchase(purchase)
    }

    synchronized(purchases) {
        purchases.toMutableList().also {
            purchases.clear()
        }
    }.also {
        it.forEach {
            processPurchase(it)
        }
    }

    purchaseRepository.purchaseUpdates.collect {
        processPurchase(it)
    }
}
