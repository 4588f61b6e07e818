/*
 * Bridges the callback-based purchase confirmation provider into a suspending call. The stored
 * purchase is mapped to the provider's in-app purchase type.
 */
package billing.core

import app.activityref.ContinuationCallback
import app.billing.mapping.toInAppPurchase as mapToInAppPurchase
import com.ixtenix.felis.billing.api.InAppProductImpl
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

// Suspends until the confirmation provider reports its result for the purchase
internal suspend fun PurchaseProcessor.confirmPurchase(billing: InAppProductImpl, purchase: Purchase) =
    suspendCancellableCoroutine<Unit> { continuation ->
        val callback = ContinuationCallback(continuation)
        // If the provider throws while it is being called, the caller resumes with that exception.
        // Otherwise the coroutine stays suspended until the callback, which wraps the
        // continuation, resumes it.
        runCatching {
            purchaseConfirmationProvider.invoke(
                billing,
                purchase.mapToInAppPurchase(),
                callback
            )
        }.onFailure(continuation::resumeWithException)
    }
