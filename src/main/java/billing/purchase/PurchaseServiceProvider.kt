package billing.purchase

import android.content.Context
import app.billing4.PurchaseUpdateHandler
import dagger.internal.Factory
import javax.inject.Provider

class PurchaseServiceProvider (
    private val contextProvider:  ConfigFieldProvider,
    private val purchaseUpdateHandlerProvider:  Provider<*>
) : Factory<Any> {
    /**
     * Builds a new purchase service on each call from the current context and update handler.
     */
    override fun get(): Any {
        val context = contextProvider.get() as Context
        val updateHandler = purchaseUpdateHandlerProvider.get() as PurchaseUpdateHandler

        val params = ba.v_2(10)
        if (updateHandler == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }

        return x6.e_2(
            params,
            context,
            updateHandler
        )
    }
}
