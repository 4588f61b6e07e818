/*
 * Exercises the product and purchase repositories against StoreStandIn, whose static lists each
 * test seeds and reads back. Both repositories share one lazily built BillingClient and an
 * analytics object that records logged events into events, and both run on Dispatchers.Unconfined
 * so their suspend calls finish inside runBlocking. A test seeds products, purchases or scripted
 * BillingResults, calls a repository, maps the answer with toProductDetails or toPurchaseRecord,
 * and checks the result together with the tokens the store recorded as consumed or acknowledged.
 * Because StoreStandIn is static, clear runs after every test.
 */
package app.billing

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import androidx.test.core.app.ApplicationProvider
import app.billing.product.ProductRepositoryImpl
import app.billing.product.PurchaseRepositoryImpl
import app.billing5.toProductDetails
import app.billing5.toPurchaseRecord
import billing.core.BillingException
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StoreStandIn
import com.ixtenix.felis.billing.api.InAppProduct.InAppProductType
import com.ixtenix.felis.billing.api.InAppProductImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayBillingRepositoriesTest {

    /**
     * Holds every event either logging method receives, in order; the first test reads the
     * sdk-query-products entries from it.
     */
    private val events = mutableListOf<AnalyticsEvent>()
    private val analytics = object : BaseAnalytics {
        override fun getFirebaseInstanceId(): String? = null
        override fun logEventIfActive(event: AnalyticsEvent) { events.add(event) }
        override fun isGroupEnabled(groupId: String): Boolean? = true
        override fun logEvent(event: AnalyticsEvent) { events.add(event) }
        override fun logTrackerEvent(event: analytics5.AnalyticsEvent) = Unit
        override fun setTrackingEnabled(ready: Boolean) = Unit
        override fun logEvents(eventArray: Array<out ByteArray>) = Unit
        override fun logSerializedEvent(event: ByteArray) = Unit
    }
    /**
     * Built only when a repository first asks the Lazy for it; the empty listener drops purchase
     * updates, which no test here reads.
     */
    private val client = dagger.Lazy<BillingClient> {
        BillingClient.newBuilder(ApplicationProvider.getApplicationContext()).setListener { _, _ -> }
            .enablePendingPurchases().build()
    }
    private val products = ProductRepositoryImpl(client, analytics, Dispatchers.Unconfined)
    private val purchases = PurchaseRepositoryImpl(client, analytics, Dispatchers.Unconfined)

    /**
     * Builds a Purchase from JSON with a fixed signature and an order id of GPA. plus the token;
     * state 4 comes back as Pending, as the second test checks.
     */
    private fun purchase(id: String, token: String, state: Int = 1) =
        Purchase("""{"productId":"$id","purchaseToken":"$token","orderId":"GPA.$token","purchaseState":$state}""", "sig")

    @After
    fun clear() = StoreStandIn.clear()

    @Test
    fun productQueryReturnsOnlyRegisteredProductsAndMapsPrices() = runBlocking {
        StoreStandIn.products.add(ProductDetails("gems", BillingClient.ProductType.INAPP,
            ProductDetails.OneTimePurchaseOfferDetails("0,99 €", 990_000, "EUR")))
        val wanted = listOf(InAppProductImpl("gems", InAppProductType.Consumable), InAppProductImpl("vip", InAppProductType.Subscription))

        // Only gems is in the store, so vip drops out, and 990 000 micros divided by 1 000 000
        // gives the 0.99 price checked below.
        val details = products.getProductDetails(wanted).toProductDetails(wanted)

        assertEquals(listOf("gems"), details.map { it.id })
        assertEquals(0.99, details.single().price!!, 1e-9)
        assertEquals("EUR", details.single().currencyId)
        // Two query events are expected for a request that mixes a consumable and a subscription,
        // each with param1 "true".
        assertEquals(listOf("true", "true"), events.filter { it.eventId == "sdk-query-products" }.map { it.param1 })
    }

    @Test
    fun unpaidStoreHasNoPurchasesAndOwnedOnesAreMapped() = runBlocking {
        // With nothing seeded, the store answers with no purchases and the repository returns an
        // empty list rather than failing.
        assertTrue(purchases.getPurchases().isEmpty())
        StoreStandIn.purchases.add(purchase("gems", "t1", state = 4))

        val record = purchases.getPurchases().single().toPurchaseRecord()

        assertEquals("gems", record.productId)
        assertEquals("t1", record.token)
        assertEquals(com.ixtenix.felis.billing.api.Purchase.PurchaseState.Pending, record.state)
    }

    @Test
    fun consumeRetriesOnceOnInternalErrorThenFails() = runBlocking {
        StoreStandIn.purchases.add(purchase("gems", "t1"))
        // One scripted SERVICE_UNAVAILABLE answer fails the first consume attempt; the retry
        // succeeds, so t1 ends up consumed.
        StoreStandIn.scriptedResults.add(BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Internal Error"))
        purchases.consumePurchase("t1")
        assertEquals(listOf("t1"), StoreStandIn.consumedTokens)

        // Two failures use up the first attempt and its single retry, so the call throws a
        // BillingException carrying the store's code.
        repeat(2) { StoreStandIn.scriptedResults.add(BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "internal error")) }
        val failure = runCatching { purchases.consumePurchase("t2") }.exceptionOrNull()
        assertEquals(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, (failure as BillingException).code)
    }

    @Test
    fun acknowledgeTreatsNotOwnedAsDoneAndReportsOtherErrors() = runBlocking {
        StoreStandIn.purchases.add(purchase("vip", "s1"))
        purchases.acknowledgePurchase("s1")
        // unknown is not in the store, yet the call returns without throwing and nothing is
        // acknowledged for it.
        purchases.acknowledgePurchase("unknown")
        assertEquals(listOf("s1"), StoreStandIn.acknowledgedTokens)

        // Any other failing code is raised as a BillingException with that same code.
        StoreStandIn.scriptedResults.add(BillingResult(BillingClient.BillingResponseCode.ERROR, "boom"))
        val failure = runCatching { purchases.acknowledgePurchase("s1") }.exceptionOrNull()
        assertEquals(BillingClient.BillingResponseCode.ERROR, (failure as BillingException).code)
    }
}
