/*
 * Tests the billing notifier and tracker over the "FelisBillingCore" preferences. confirm hands
 * notifyPurchaseCompleted a Runnable that sends a PurchaseConfirmed update to every purchase
 * listener. The notifier decides when that Runnable runs. The first test checks the price total
 * the tracker keeps under PurchaseGuard.wasted. The second checks that notifications for other
 * products wait while one product is pending, and then run in the order they came.
 */
package billing.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.billing.PurchaseImpl
import app.billing.StoreIapProductImpl
import billing.PurchaseNotifierFactory
import billing.PurchaseTrackerFactory
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct.InAppProductType
import com.ixtenix.felis.billing.api.Purchase
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseGuardTest {

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("FelisBillingCore", Context.MODE_PRIVATE)
    /**
     * The Unconfined scope lets work the notifier launches run on the test thread, so results are
     * there when the calls return.
     */
    private val notifier = PurchaseNotifierFactory(Provider { CoroutineScope(Dispatchers.Unconfined) }).get()

    init {
        // The tracker is built over the same notifier and preferences. Nothing else in this class
        // writes PurchaseGuard.wasted, so the first test's total comes from it.
        PurchaseTrackerFactory(Provider { notifier }, Provider { prefs }).get()
    }

    private fun confirm(productId: String, price: Double?, promotional: Boolean) {
        // The price may be null, which the "free" case uses.
        val details = StoreIapProductImpl(productId, InAppProductType.Consumable, "", price, null, null, "EUR", null)
        // The fourth argument marks the purchase as promotional.
        val purchase = PurchaseImpl(Purchase.PurchaseState.Purchased, null, true, promotional, "GPA.1")
        notifier.notifyPurchaseCompleted(productId, Runnable {
            notifier.purchaseListeners.forEach { it.onPurchaseResult(PurchaseUpdate.PurchaseConfirmed(details, purchase)) }
        })
    }

    @Test
    fun confirmedPurchasesAddUpExceptPromotionalAndPriceless() {
        confirm("gems", 1.5, false)
        confirm("coins", 2.0, false)
        confirm("promo", 5.0, true)
        confirm("free", null, false)

        // Only gems 1.5 and coins 2.0 count, giving 3.5. The promotional 5.0 and the priceless
        // purchase add nothing.
        assertEquals(3.5f, prefs.getFloat("PurchaseGuard.wasted", 0f))
    }

    @Test
    fun notificationsWaitWhileAnotherProductIsPendingThenRunInOrder() {
        val seen = mutableListOf<String>()
        notifier.purchaseListeners.add(object : Billing.PurchaseListener {
            override fun onPurchaseResult(purchase: PurchaseUpdate) { seen.add(purchase.product.id) }
        })
        // Marks gems as pending, so notifications for other products are held back.
        notifier.pendingProductId = "gems"
        confirm("coins", 1.0, false)
        confirm("vip", 1.0, false)
        confirm("gems", 1.0, false)
        // Only gems, the pending product, was delivered. Coins and vip are still waiting.
        assertEquals(listOf("gems"), seen)

        notifier.clearPendingPurchase("gems")
        // Clearing gems releases the held notifications in their original order, coins then vip.
        assertEquals(listOf("gems", "coins", "vip"), seen)
    }
}
