/*
 * Removes from the stored prefs history every entry whose product id and purchase token both
 * match, holding the repository mutex across the read, filter and write so another holder of that
 * mutex cannot interleave its own update.
 */
package com.ixtenix.felis.billing.core.repository

import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import kotlinx.coroutines.sync.withLock

internal class RemovePurchaseHistoryRecordCoroutine(
    private val repository: HistoryRepository,
    private val details: InAppProductDetails,
    private val purchase: Purchase
) {

    suspend fun invokeSuspend() {
        repository.mutex.withLock {
            val historyFromPrefs = repository.getHistoryFromPrefs().toMutableList()
            val removed = historyFromPrefs.removeAll { entry ->
                entry.product.productId == details.productId &&
                    entry.purchase.token == purchase.token
            }
            // The history is written back only when at least one entry matched, so a miss leaves
            // preferences untouched.
            if (removed) {
                repository.saveHistoryToPrefs(historyFromPrefs)
            }
        }
    }
}
