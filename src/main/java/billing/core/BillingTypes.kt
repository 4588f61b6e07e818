/*
 * Type aliases for the callback-style store hooks and other names for billing types, plus two
 * listener extensions. Aliases create no new types, so values pass freely between an alias and the
 * type it names.
 */
package billing.core

import app.billing.InAppPurchase
import app.billing.PurchaseHistoryRecord
import billing2.PricedProduct
import billing2.PurchaseReason
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

/**
 * The store hooks BillingCore hands to the repositories and the processor: each takes its
 * arguments and reports the outcome through the callback.
 */
typealias UpdatePurchasesReference = (List<InAppProduct>, ResultCallback<List<InAppProductDetails>>) -> Unit
typealias VerifyPurchasesReference = (List<InAppPurchase>, ResultCallback<List<InAppPurchase>>) -> Unit
/**
 * The callback carries Unit, so it reports only whether the confirmation succeeded or failed.
 */
typealias PurchaseConfirmationProvider = (InAppProduct, InAppPurchase, ResultCallback<Unit>) -> Unit
typealias PurchaseVerificationProvider =
    (InAppProductDetails, InAppPurchase, String?, ResultCallback<Purchase.PurchaseVerificationData>) -> Unit
typealias HistoryDataSource = (ResultCallback<List<PurchaseHistoryRecord>>) -> Unit
typealias BillingResultListener<T> = ResultCallback<T>
typealias ServiceConnection = PurchaseStore
typealias Callback = BillingCallback
typealias BillingMarker = BillingMarkers

internal fun Billing.ProductsListener.onProductsLoaded(products: List<PricedProduct>) = onProductsReceived(products)

/**
 * Wraps the product and reason in PurchaseFailed, so failures reach listeners through
 * onPurchaseResult like any other update. PurchaseRestorer's listener ignores them, since it acts
 * only on PurchaseConfirmed.
 */
internal fun Billing.PurchaseListener.onPurchaseFailed(product: InAppProduct, reason: PurchaseReason) =
    onPurchaseResult(PurchaseUpdate.PurchaseFailed(product, reason))
