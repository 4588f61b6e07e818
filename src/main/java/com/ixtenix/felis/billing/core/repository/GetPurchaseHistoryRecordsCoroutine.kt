/*
 * Builds one purchase history list in two stages: entries stored in preferences come first, each
 * mapped into a record flagged as restored from history, and billing SDK history is appended after
 * them. An SDK record is added only when no prefs record shares both its product id and
 * transaction id. The prefs read runs under the repository mutex, but the SDK query runs outside
 * it.
 */
package com.ixtenix.felis.billing.core.repository

import kotlinx.coroutines.sync.withLock
import app.lazy.LogUtils as Logging
import app.billing.mapping.PurchaseToInAppMapper
import billing.core.BillingMarkers
import app.billing.PurchaseHistoryRecord

internal class GetPurchaseHistoryRecordsCoroutine(
    private val repository: HistoryRepository
) {

    suspend fun invokeSuspend(): List<PurchaseHistoryRecord> {
        val result = ArrayList<PurchaseHistoryRecord>()

        // Only the prefs read holds the lock, which is released before the SDK call, so a prefs
        // write made meanwhile is not seen by the duplicate check below.
        val historyFromPrefs = repository.mutex.withLock {
            repository.getHistoryFromPrefs()
        }

        if (historyFromPrefs.isNotEmpty()) {
            Logging.getLogger().debug(BillingMarkers.MARKER, "found history size in prefs: ${historyFromPrefs.size}")
            // Each stored purchase is mapped with restoredFromHistory = true, so callers can tell
            // these records apart from live purchases.
            val prefsRecords = historyFromPrefs.map { entry ->
                val product = entry.product
                val purchase = entry.purchase
                PurchaseHistoryRecord(
                    product = product,
                    purchase = PurchaseToInAppMapper.toInAppPurchase(
                        purchase = purchase,
                        restoredFromHistory = true,
                    )
                ).also {
                    Logging.getLogger().debug(BillingMarkers.MARKER, "resolved to history item: ${it}")
                }
            }
            result.addAll(prefsRecords)
        }

        // Possible duplicate records, before accepting them we need to filter out by product id+transaction
        Logging.getLogger().debug(BillingMarkers.MARKER, "get history from billing sdk")
        val historyFromBillingSdk = repository.getHistoryFromBillingSdk()

        // Each SDK record is checked only against result, which at this point holds prefs records
        // alone, so duplicates inside the SDK list itself are kept; e.g. prefs A/t1 with SDK A/t1,
        // B/t2, B/t2 adds B/t2 twice.
        mutableListOf<PurchaseHistoryRecord>().also { list ->
            historyFromBillingSdk.forEach { sdkRecord ->
                val contains = result.any { p ->
                    p.product.productId == sdkRecord.product.productId &&
                        p.purchase.transactionId == sdkRecord.purchase.transactionId
                }
                if (!contains) {
                    list.add(sdkRecord)
                }
            }
        }.also { historyFromSdk ->
            if (historyFromSdk.isEmpty()) {
                Logging.getLogger().debug(BillingMarkers.MARKER, "history from billing sdk is empty")
            } else {
                historyFromSdk.forEach {
                    Logging.getLogger().debug(BillingMarkers.MARKER, "found history item from billing sdk: $it")
                }
            }
            // SDK records always follow the prefs records in the returned list.
            result.addAll(historyFromSdk)
        }

        return result
    }

}
