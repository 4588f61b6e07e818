package billing.purchase

import android.content.Context
import app.billing4.PurchaseUpdateHandler
import ti.c_2
import ti.e_2

class PurchaseServiceProvider (
    private val contextProvider:  ConfigFieldProvider,
    private val purchaseUpdateHandlerProvider:  e_2
) : c_2 {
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
