package app.billing3

import com.ixtenix.felis.billing.core.verification.VerificationResponse
import httpapi.Endpoint
import httpapi.Payload
import httpapi.ValueMap
import httpcore.RequestContent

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
    @Endpoint("/rest/receipts/v2/users")
    public suspend fun verifyReceipt(
        @Payload data: RequestContent,
        @ValueMap headers: Map<String, String>,
    ): VerificationResponse
}
