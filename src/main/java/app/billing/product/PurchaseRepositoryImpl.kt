/*
 * Turns the Play Billing client's callback-based purchase queries, history queries and consume
 * calls into suspend functions that run on the injected dispatcher. The query and consume paths
 * get the client from the lazy provider, wait for its callback through a CompletableDeferred, and
 * throw BillingException when the response code is not OK. Purchase queries also send their timing
 * and outcome to analytics. History records are mapped into the app's own record type, and
 * consumption retries one specific service-unavailable error.
 */
package app.billing.product

import android.os.SystemClock
import analytics3.BaseAnalytics
import billing.core.BillingException
import app.billing.InAppPurchase
import app.billing.PurchaseHistoryRecord as PurchaseHistoryRecord2
import iap.events.PurchasesQueryEvent
import billing.BillingReports.reportBillingError
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase.PurchaseState
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy
import java.util.Locale

/**
 * The billing client is taken through get() on every call, never cached in a field here, and all
 * public suspend work switches to the given dispatcher.
 */
internal class PurchaseRepositoryImpl(
    val billingClient: Lazy<BillingClient>,
    private val analytics: BaseAnalytics,
    private val dispatcher: CoroutineDispatcher,
) {

    private suspend fun queryPurchases(skuType: String): List<Purchase> {
        // The start time is taken before the params are built, so the reported elapsed time covers
        // the full query, including the wait for the callback.
        val startTime = SystemClock.elapsedRealtime()
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder().apply { setProductType(skuType) }
                .build()

        val purchasesResult = billingClient.get().let { awaitQuery(it, queryPurchasesParams) }

        val billingResult = purchasesResult.billingResult
        // On failure the error is reported and a failed event is logged before throwing, so
        // callers only see the exception but analytics still records the attempt.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val resultError =
                "Querying purchases failed (code: '${billingResult.responseCode}', message: '${billingResult.debugMessage}')"
            reportBillingError(analytics, "queryPurchases", purchasesResult.billingResult)
            analytics.logEventIfActive(
                PurchasesQueryEvent(
                    elapsedTime = SystemClock.elapsedRealtime() - startTime,
                    productType = skuType,
                    success = false,
                    errorCode = resultError
                )
            )
            throw BillingException(
                responseCode = billingResult.responseCode,
                message = "$resultError (debugMessage: ${billingResult.debugMessage})"
            )
        }

        analytics.logEventIfActive(
            PurchasesQueryEvent(
                elapsedTime = SystemClock.elapsedRealtime() - startTime,
                productType = skuType,
                success = true,
                errorCode = null
            )
        )
        return purchasesResult.purchasesList
    }

    /**
     * The two queries run one after the other, with INAPP first, so the INAPP purchases come first
     * in the list; if the INAPP query throws, SUBS is never queried.
     */
    suspend fun getPurchases(): List<Purchase> = withContext(dispatcher) {
        val inAppPurchases = queryPurchases(skuType = BillingClient.ProductType.INAPP)
        val subsPurchases = queryPurchases(skuType = BillingClient.ProductType.SUBS)
        mutableListOf<Purchase>().apply {
            addAll(inAppPurchases)
            addAll(subsPurchases)
        }
    }

    /**
     * INAPP history is tagged Consumable and SUBS history is tagged Subscription; unlike purchase
     * queries, these calls log no analytics event.
     */
    suspend fun getPurchaseHistoryRecords(): List<PurchaseHistoryRecord2> = withContext(dispatcher) {
        queryPurchaseHistoryRecords(
            skuType = BillingClient.ProductType.INAPP,
            productType = InAppProduct.InAppProductType.Consumable
        ) + queryPurchaseHistoryRecords(
            skuType = BillingClient.ProductType.SUBS,
            productType = InAppProduct.InAppProductType.Subscription
        )
    }

    private suspend fun queryPurchaseHistoryRecords(
        skuType: String,
        productType: InAppProduct.InAppProductType
    ): List<PurchaseHistoryRecord2> = withContext(dispatcher) {
        val queryPurchaseHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().apply { setProductType(skuType) }
                .build()

        val purchaseHistoryResult = billingClient.get().let { awaitQueryHistory(it, queryPurchaseHistoryParams) }

        val billingResult = purchaseHistoryResult.billingResult
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val resultError =
                "Querying purchase history records failed (code: '${billingResult.responseCode}', message: '${billingResult.debugMessage}')"
            throw BillingException(
                responseCode = billingResult.responseCode,
                message = "$resultError (debugMessage: ${billingResult.debugMessage})"
            )
        }

        // A null record list becomes an empty list, and each record is keyed only by the first
        // product id in its products list.
        purchaseHistoryResult.purchaseHistoryRecordList?.map {
            val productId = it.products.first()
            PurchaseHistoryRecord2(
                product = InAppProductDetails(productId, productType, "", null, null, null, null),
                purchase = InAppPurchase(
                    productId = productId,
                    transactionId = null, //na
                    token = it.purchaseToken,
                    state = PurchaseState.Purchased, //na
                ),
            )
        } ?: emptyList()
    }

    suspend fun consumePurchase(purchaseToken: String?) = withContext(dispatcher) {
        // A null token fails here with IllegalArgumentException before any billing call is made.
        requireNotNull(purchaseToken) { "Purchase token must be set" }

        val consumeParams =
            ConsumeParams.newBuilder().apply { setPurchaseToken(purchaseToken) }.build()

        // This allows at most two consume calls. For example, if both return SERVICE_UNAVAILABLE
        // with "Internal error", attempt goes 0 to 1 to 2, the loop exits, and the last result
        // fails the OK check below and throws.
        val maxNumberOfAttempts = 2
        var attempt = 0
        var consumeResult: ConsumeResult
        do {
            consumeResult = billingClient.get().let { client ->
                awaitConsume(client, consumeParams)
            }
            // An item that is no longer owned counts as already consumed, so the call returns
            // normally without an exception.
            if (consumeResult.billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                return@withContext
            }
            if (!consumeResult.billingResult.isInternalConsumeError) {
                // we can only retry on: SERVICE_UNAVAILABLE with an "internal error" debug message
                break
            }
            attempt++
        } while (attempt < maxNumberOfAttempts)

        // consumeResult holds the result of the last attempt, whether the loop ended by break or
        // by running out of attempts.
        val billingResult = consumeResult.billingResult
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val resultError = "Confirming purchase failed with code: ${billingResult.responseCode}"
            throw BillingException(
                responseCode = billingResult.responseCode,
                message = "$resultError (debugMessage: ${billingResult.debugMessage})"
            )
        }
    }

    /**
     * The callback completes the deferred once, and await suspends the caller until it does; if
     * the callback never fires, the caller stays suspended until its coroutine is cancelled.
     */
    private suspend fun awaitQuery(client: BillingClient, params: QueryPurchasesParams): PurchasesResult {
        val deferred = CompletableDeferred<PurchasesResult>()
        client.queryPurchasesAsync(params) { billingResult, purchases ->
            deferred.complete(PurchasesResult(billingResult, purchases))
        }
        return deferred.await()
    }

    private suspend fun awaitQueryHistory(client: BillingClient, params: QueryPurchaseHistoryParams): PurchaseHistoryResult {
        val deferred = CompletableDeferred<PurchaseHistoryResult>()
        client.queryPurchaseHistoryAsync(params) { billingResult, records ->
            deferred.complete(PurchaseHistoryResult(billingResult, records))
        }
        return deferred.await()
    }

    private suspend fun awaitConsume(client: BillingClient, params: ConsumeParams): ConsumeResult {
        val deferred = CompletableDeferred<ConsumeResult>()
        client.consumeAsync(params) { billingResult, token ->
            deferred.complete(ConsumeResult(billingResult, token))
        }
        return deferred.await()
    }

    /**
     * Acknowledgement is handed to AcknowledgePurchaseCoroutine along with this repository, and
     * runs on the same dispatcher as the other calls.
     */
    suspend fun acknowledgePurchase(purchaseToken: String?) = withContext(dispatcher) {
        AcknowledgePurchaseCoroutine(this@PurchaseRepositoryImpl, purchaseToken).invoke()
    }

    /**
     * The private extension getter and this function would both compile to
     * isInternalConsumeError(BillingResult), so the JvmName is needed to avoid a JVM signature
     * clash.
     */
    @JvmName("checkInternalConsumeError")
    fun isInternalConsumeError(result: BillingResult) = result.isInternalConsumeError

    /**
     * Both parts must hold. SERVICE_UNAVAILABLE with "Internal Error occurred" matches, because
     * the message is lowercased with Locale.US before the check, while the same text under any
     * other code does not.
     */
    private val BillingResult.isInternalConsumeError: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE &&
                debugMessage.lowercase(Locale.US).contains("internal error")

    /**
     * This does the same work as getPurchases, including its thrown exceptions and its
     * INAPP-then-SUBS order.
     */
    suspend fun loadPurchases(): List<Purchase> = getPurchases()

    suspend fun loadPurchaseHistoryRecords(): List<PurchaseHistoryRecord2> = getPurchaseHistoryRecords()
}
