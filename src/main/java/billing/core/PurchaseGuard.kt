/*
 * Keeps a running total of the prices of confirmed, non-promotional purchases in shared
 * preferences. At construction it registers a listener with the notifier, so every
 * PurchaseConfirmed update delivered to purchase listeners adds its price to the stored total.
 */
package billing.core

import android.content.SharedPreferences
import app.util.addSynchronized
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import dagger.Lazy

class PurchaseGuard(
    purchaseNotifier: PurchaseNotifier,
    sharedPreferencesInject: Lazy<SharedPreferences>
) : PurchaseTracker {
    /**
     * Resolved only on first use, which is the first confirmed purchase that has a price.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        sharedPreferencesInject.get()
    }

    init {
        val purchaseListener = object : Billing.PurchaseListener {

            override fun onPurchaseResult(update: PurchaseUpdate) {
                if (update is PurchaseUpdate.PurchaseConfirmed && !update.purchase.isPromotional) {
                    // A confirmed update without a price leaves the total unchanged.
                    update.details.price?.let { updateCurrentWasted(it.toDouble()) }
                }
            }
        }
        purchaseNotifier.purchaseListeners.addSynchronized(purchaseListener)
    }

    companion object {
        private const val PREFERENCES_NAME = "PurchaseGuard"

        private const val WASTED_KEY = "$PREFERENCES_NAME.wasted"
    }

    private fun updateCurrentWasted(amount: Double) {
        val editor = sharedPreferences.edit()
        // Starts from 0 when nothing is stored. For example, stored 4.99 plus 1.50 gives 6.49,
        // kept as a float.
        val newValue = sharedPreferences.getFloat(WASTED_KEY, 0.0f) + amount.toFloat()
        editor.putFloat(WASTED_KEY, newValue)
        editor.apply()
    }
}
