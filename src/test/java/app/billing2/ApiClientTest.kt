package app.billing2

import app.billing.InAppPurchase
import app.billing3.ProductPurchase
import app.billing3.ReceiptVerifier
import app.device.EnvironmentInfo
import billing.core.ResultCallback
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.squareup.moshi.Moshi
import dagger.Lazy
import injection.MoshiJsonSerializer
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Receipt verification: the receipt is posted to the backend and its answer decides validity. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    private inline fun <reified T> answering(vararg values: Pair<String, Any>): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            values.toMap()[method.name]
        } as T

    private fun verify(): Purchase.PurchaseVerificationData? {
        val moshi = Moshi.Builder().build()
        val receipts = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(MoshiConverterFactory.create(moshi))
            .build().create(ReceiptVerifier::class.java)
        val client = ApiClient(
            MoshiJsonSerializer(Lazy { moshi }), receipts,
            answering<CommonQueryParamsProvider>("collectCommonParams" to mapOf("appId" to "app")),
            answering<EnvironmentInfo>("getAppId" to "app", "getCountryCode" to "DE"),
            CoroutineScope(Dispatchers.IO),
        )
        val details = InAppProductDetails("gems", InAppProduct.InAppProductType.Consumable, "0,99 €", 0.99, null, null, "EUR")
        val order = InAppPurchase("gems", "GPA.1", "tok1", Purchase.PurchaseState.Purchased)
        val result = CompletableFuture<Purchase.PurchaseVerificationData?>()
        client.verify(ProductPurchase(details, order, null, null, null, "payload", null), object : ResultCallback<Purchase.PurchaseVerificationData> {
            override fun onError(th: Throwable) { result.complete(null) }
            override fun onSuccess(t: Purchase.PurchaseVerificationData) { result.complete(t) }
        })
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun acceptedReceiptIsValidWithItsPrice() {
        server.enqueue(MockResponse().setBody("""{"responseCode":200,"rVD":{"pI":{"mSIRA":0.99,"mSIAAs":0.99},"r":null}}"""))

        val data = verify()!!

        val request = server.takeRequest()
        assertEquals("/rest/receipts/v2/users", request.path)
        assertEquals("app", request.getHeader("appId"))
        val body = request.body.readUtf8()
        assertTrue(body, body.contains("\"id\":\"tok1\"") && body.contains("\"productId\":\"gems\"") && body.contains("\"mCC\":\"DE\""))
        assertTrue(data.isValid)
        assertEquals(0.99, data.purchasePrice!!.price, 1e-9)
        assertEquals("EUR", data.purchasePrice!!.currencyId)
    }

    @Test
    fun rejectedReceiptIsInvalidAndAServerErrorIsAFailure() {
        server.enqueue(MockResponse().setBody("""{"responseCode":400,"rVD":null}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        val rejected = verify()!!
        assertFalse(rejected.isValid)
        assertNull(rejected.purchasePrice)
        assertNull(verify())
    }
}
