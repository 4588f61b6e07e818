package app.billing3

import com.ixtenix.felis.billing.core.verification.VerificationResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Sends purchase receipts to the backend for verification.
 */
public interface ReceiptVerifier {

    /**
     * Verifies a purchase receipt.
     *
     * @param data The receipt request body
     * @param headers Map of values sent with the request
     * @return Verification response from backend
     */
    @POST("/rest/receipts/v2/users")
    public suspend fun verifyReceipt(
        @Body data: RequestBody,
        @HeaderMap headers: Map<String, String>,
    ): VerificationResponse
}
