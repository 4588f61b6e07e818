/*
 * Checks two pieces of the billing core on their own. The receipt test serves one canned JSON
 * reply from a MockWebServer, builds the ReceiptVerifier Retrofit interface against that server
 * with Moshi, posts a Moshi-serialized VerificationBody, and then inspects both the recorded
 * request and the parsed reply. The preferences test runs BillingPreferencesImpl on
 * Dispatchers.Unconfined over the app's FelisBillingCore shared preferences, checking that a
 * pending payload is stored and cleared per product and that the paid-user restore flag stays set
 * once marked.
 */
package app.billing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.billing3.ReceiptVerifier
import billing.core.BillingPreferencesImpl
import com.ixtenix.felis.billing.core.verification.VerificationBody
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class ReceiptAndPreferencesTest {

    @Test
    fun receiptIsPostedToTheBackendAndTheVerdictParsed() = runBlocking {
        val server = MockWebServer()
        // Queued before start so the first request gets it; the 1.5 in this body is the value read
        // back as moneySpentInRequestedApp below.
        server.enqueue(MockResponse().setBody("""{"responseCode":200,"rVD":{"pI":{"mSIRA":1.5,"mSIAAs":3.0},"r":null}}"""))
        server.start()
        try {
            val moshi = Moshi.Builder().build()
            // The base URL is the server's root, so the path asserted below comes wholly from how
            // ReceiptVerifier declares verifyReceipt.
            val api = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(MoshiConverterFactory.create(moshi))
                .build().create(ReceiptVerifier::class.java)
            val body = VerificationBody("app", false, 1L, "tok", "gems", null, "0.99", "0,99 €", "EUR", null, "Purchased", false)
            val json = moshi.adapter(VerificationBody::class.java).toJson(body)

            // The map is sent as request headers; X-Test is then checked on the request the server
            // recorded.
            val response = api.verifyReceipt(json.toRequestBody("application/json".toMediaType()), mapOf("X-Test" to "1"))

            val request = server.takeRequest()
            assertEquals("POST", request.method)
            assertEquals("/rest/receipts/v2/users", request.path)
            assertEquals("1", request.getHeader("X-Test"))
            // The purchase token "tok" must appear in the posted JSON under the key id.
            assertTrue(request.body.readUtf8().contains("\"id\":\"tok\""))
            assertEquals(200, response.responseCode)
            assertEquals(1.5, response.verificationData!!.purchaseInfo.moneySpentInRequestedApp, 1e-9)
        } finally {
            // Shut down in finally so the server stops even when an assertion above fails.
            server.shutdown()
        }
    }

    @Test
    fun pendingPayloadBelongsToOneProductAndRestoreFlagIsKept() = runBlocking {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("FelisBillingCore", Context.MODE_PRIVATE)
        val preferences = BillingPreferencesImpl(Dispatchers.Unconfined) { prefs }

        preferences.savePurchaseToken("gems", "payload")
        assertEquals("payload", preferences.getPurchaseData("gems"))
        assertNull(preferences.getPurchaseData("vip"))
        // Clearing another product's pending entry must leave the gems payload untouched.
        preferences.clearPendingPurchase("vip")
        assertEquals("payload", preferences.getPurchaseData("gems"))
        preferences.clearPendingPurchase("gems")
        assertNull(preferences.getPurchaseData("gems"))

        // The flag reads false until marked; Robolectric gives each test a fresh application, so
        // no earlier test can have set it.
        assertFalse(preferences.isPaidUserRestoreCompleted())
        preferences.markPaidUserRestoreCompleted()
        assertTrue(preferences.isPaidUserRestoreCompleted())
    }
}
