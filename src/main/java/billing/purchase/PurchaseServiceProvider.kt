/*
 * Builds a Play Billing client from an injected context and purchase update handler, registering
 * the handler as the listener for purchase updates and enabling pending purchases.
 */
package billing.purchase

import android.content.Context
import com.android.billingclient.api.BillingClient
import app.billing4.PurchaseUpdateHandler
import dagger.internal.Factory
import javax.inject.Provider

class PurchaseServiceProvider (
    private val contextProvider:  ConfigFieldProvider,
    private val purchaseUpdateHandlerProvider:  Provider<*>
) : Factory<BillingClient> {
    /**
     * Both providers are read on every call, and each call builds a new client.
     */
    override fun get(): BillingClient {
        val context = contextProvider.get() as Context
        val updateHandler = purchaseUpdateHandlerProvider.get() as PurchaseUpdateHandler

        if (updateHandler == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }

        return BillingClient.newBuilder(context)
            .setListener(updateHandler)
            .enablePendingPurchases()
            .build()
    }
}
