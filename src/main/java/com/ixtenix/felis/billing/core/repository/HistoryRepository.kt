/*
 * Keeps a purchase history list as one JSON string in a SharedPreferences entry, and reaches the
 * billing store through a connection and a data source. Adding a record reads the whole list,
 * edits it and writes it back while holding mutex, so concurrent additions do not overwrite each
 * other. Reads and writes run on storageDispatcher. The list is newest first and capped at 100
 * entries.
 */
package com.ixtenix.felis.billing.core.repository

import android.content.SharedPreferences
import app.lazy.LogUtils
import billing.core.PurchaseStore as BillingServiceConnection
import billing.core.HistoryDataSource
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Types
import injection.JsonSerializer
import injection.fromJsonType
import app.billing.PurchaseHistoryRecord
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val HISTORY_KEY = "HistoryRepository.history"

class HistoryRepository(
    private val jsonParser: JsonSerializer,
    private val serviceConnection: BillingServiceConnection,
    private val cloudPreferences: Provider<SharedPreferences>,
    private val storageDispatcher: CoroutineDispatcher,
) {
    /**
     * Must be assigned before getHistoryFromBillingSdk runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var historyDataSource: HistoryDataSource

    internal val mutex = Mutex()

    suspend fun addPurchaseHistoryRecord(details: InAppProductDetails, purchase: Purchase) {
        mutex.withLock {
            val history = getHistoryFromPrefs().toMutableList()

            // A record counts as a duplicate when both product id and purchase token match; a
            // duplicate leaves storage untouched.
            if (history.none { it.product.productId == details.productId && it.purchase.token == purchase.token }) {
                // Verification data is dropped before storing, so stored purchases carry no
                // verification result.
                history.add(0, PrefsEntry(details, purchase.copy(verificationData = null)))
                // Example: with 100 stored entries the insert makes 101, and the oldest, last one
                // is removed.
                if (history.size > 100) {
                    history.removeLast()
                }

                saveHistoryToPrefs(history)
            }
        }
    }

    internal suspend fun getHistoryFromBillingSdk() = serviceConnection.execute { historyDataSource(it) }

    internal suspend fun getHistoryFromPrefs(): List<PrefsEntry> = withContext(storageDispatcher) {
        // A missing key yields an empty list without parsing.
        val json = cloudPreferences.get().getString(HISTORY_KEY, null) ?: return@withContext emptyList()
        val type = Types.newParameterizedType(List::class.java, PrefsEntry::class.java)
        try {
            jsonParser.fromJsonType<List<PrefsEntry>>(type, json) ?: emptyList()
        } catch (err: JsonSerializer.SerializationException) {
            LogUtils.getLogger()
            // Unreadable history is treated as empty
            emptyList()
        }
    }

    internal suspend fun saveHistoryToPrefs(history: List<PrefsEntry>) {
        withContext(storageDispatcher) {
            val type = Types.newParameterizedType(List::class.java, PrefsEntry::class.java)
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            cloudPreferences.get().edit().putString(HISTORY_KEY, jsonParser.toJsonType(type, history)).apply()
        }
    }

    /** The stored history, newest first, then the store's records not already in it. */
    suspend fun getPurchaseHistoryRecords(): List<PurchaseHistoryRecord> = GetPurchaseHistoryRecordsCoroutine(this).invokeSuspend()

    suspend fun removePurchaseHistoryRecord(details: InAppProductDetails, purchase: Purchase) =
        RemovePurchaseHistoryRecordCoroutine(this, details, purchase).invokeSuspend()

    /**
     * The field keys iap and p are the names written into the stored JSON.
     */
    @JsonClass(generateAdapter = true)
    data class PrefsEntry(
        @Json(name = "iap")
        val product: InAppProductDetails,
        @Json(name = "p")
        val purchase: Purchase,
    )
}
