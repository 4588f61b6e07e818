/*
 * Checks how ApiClient reports two verification answers by pointing a Retrofit ReceiptVerifier at
 * a local MockWebServer. Each verify call builds the app component, starts compliance, sends one
 * fixed purchase and waits on a future. The callback completes that future with the data on
 * success or with null on error. Queued responses are served in request order, so the first verify
 * gets the first enqueued answer.
 */
package app.billing2

import app.billing.InAppPurchase
import app.billing3.ProductPurchase
import app.billing3.ReceiptVerifier
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.consent.startCompliance
import app.component2.AppComponentImpl
import app.module.AppModule
import billing.core.ResultCallback
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.squareup.moshi.Moshi
import dagger.Lazy
import injection.MoshiJsonSerializer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Receipt verification's error paths (the accepted receipt is VerificationWorkTest's): a rejected receipt is invalid, a server error a failure. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Started on construction so verify can use its URL as Retrofit's base URL; tearDown shuts it
     * down after each test.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    private fun verify(): Purchase.PurchaseVerificationData? {
        val moshi = Moshi.Builder().build()
        val receipts = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(MoshiConverterFactory.create(moshi))
            .build().create(ReceiptVerifier::class.java)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val graph = AppComponentImpl(AppModule(), app, app).also { AppComponent.component = it }
        startCompliance(app, graph.complianceProvider.get())
        val client = ApiClient(
            MoshiJsonSerializer(Lazy { moshi }), receipts, graph.commonQueryParamsProvider.get(), graph.getEnvironmentInfo(),
            CoroutineScope(Dispatchers.IO),
        )
        val details = InAppProductDetails("gems", InAppProduct.InAppProductType.Consumable, "0,99 €", 0.99, null, null, "EUR")
        val order = InAppPurchase("gems", "GPA.1", "tok1", Purchase.PurchaseState.Purchased)
        val result = CompletableFuture<Purchase.PurchaseVerificationData?>()
        client.verify(ProductPurchase(details, order, null, null, null, "payload", null), object : ResultCallback<Purchase.PurchaseVerificationData> {
            override fun onError(th: Throwable) { result.complete(null) }
            override fun onSuccess(t: Purchase.PurchaseVerificationData) { result.complete(t) }
        })
        // get throws TimeoutException if no callback arrives within 10 seconds, which fails the
        // test.
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun rejectedReceiptIsInvalidAndAServerErrorIsAFailure() {
        // This answer has status 200, so the body is parsed and the rejection lives in its
        // content, not in the HTTP status.
        server.enqueue(MockResponse().setBody("""{"responseCode":400,"rVD":null}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        // The rejection comes back through onSuccess, so the result is non-null, with isValid
        // false and no price.
        val rejected = verify()!!
        assertFalse(rejected.isValid)
        assertNull(rejected.purchasePrice)
        // The queued 500 goes to onError, which the helper maps to null.
        assertNull(verify())
    }
}
