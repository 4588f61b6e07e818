/*
 * Verifies a store purchase against the receipt backend inside the given coroutine scope, so
 * verify returns at once and the outcome arrives later through the callback. The purchase's
 * product details and order info are put into a VerificationBody, serialized to JSON and sent with
 * the common parameters, and the response code alone decides validity. Any exception thrown while
 * building, serializing or sending is passed to callback.onError instead of onSuccess.
 */
package app.billing2

import app.billing3.ProductPurchase
import app.billing3.ReceiptVerifier
import app.device.EnvironmentInfo
import billing.core.ResultCallback
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.PurchasePriceImpl
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import com.ixtenix.felis.billing.core.verification.VerificationBody
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts the purchase receipt to the backend (`POST /rest/receipts/v2/users`) with the common query
 * parameters as headers. A response code of 200 means the purchase is valid; it is then reported
 * with the price and currency it was bought at.
 */
class ApiClient(
    private val serializer: JsonSerializer,
    private val receiptVerifier: ReceiptVerifier,
    private val commonQueryParamsProvider: CommonQueryParamsProvider,
    private val environmentInfo: EnvironmentInfo,
    private val scope: CoroutineScope,
) : VerificationRepository {

    override fun verify(purchase: ProductPurchase, callback: ResultCallback<Purchase.PurchaseVerificationData>) {
        // The work runs in a coroutine on scope, so verify returns before the request is sent.
        scope.launch {
            runCatching {
                val details = purchase.productDetails
                val order = purchase.orderInfo
                val body = VerificationBody(
                    appId = environmentInfo.appId,
                    promotionalPurchase = order.isPromotional,
                    timestamp = System.currentTimeMillis(),
                    purchaseToken = order.token,
                    productId = details.id,
                    subscriptionId = details.id.takeIf { details.type == InAppProduct.InAppProductType.Subscription },
                    price = details.price?.toString(),
                    formattedPrice = details.formattedPrice,
                    currency = details.currencyId,
                    marketplaceCountryCode = environmentInfo.countryCode,
                    purchaseState = order.state.name,
                    restoredFromHistory = order.restoredFromHistory,
                )
                val json = serializer.toJson(VerificationBody::class.java, body)
                val headers = commonQueryParamsProvider.collectCommonParams(null)
                val response = receiptVerifier.verifyReceipt(json.toRequestBody(JSON), headers)
                // Only exactly 200 counts as valid; any other code, such as 201 or 403, gives an
                // invalid result rather than an error.
                val valid = response.responseCode == 200
                val price = details.price
                val currency = details.currencyId
                // A price is attached only to a valid purchase with both price and currency known:
                // valid, 0.99 and "EUR" give PurchasePriceImpl(0.99, "EUR"), while a missing
                // currency gives a null price with valid still true.
                PurchaseVerificationDataImpl(
                    valid,
                    if (valid && price != null && currency != null) PurchasePriceImpl(price, currency) else null
                )
            }.onSuccess(callback::onSuccess).onFailure(callback::onError)
        }
    }

    private companion object {
        /**
         * Media type for the JSON receipt body, built once and shared by every call.
         */
        val JSON = "application/json".toMediaType()
    }
}
