/*
 * Keeps one pending purchase, a product id with its purchase token, and a one-time restore flag in
 * shared preferences. The pending pair is written, read and cleared under the instance monitor, so
 * a token is only returned or removed for the product id it was saved with. The restore flag is
 * read and written from suspend functions on the given dispatcher. Its write uses commit, so it
 * has finished when the call returns.
 */
package billing.core

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class BillingPreferencesImpl(
    private val storageDispatcher: CoroutineDispatcher,
    private val sharedPreferences: Lazy<SharedPreferences>
) : BillingPreferences {
    companion object {
        private const val BP_PREFIX = "BillingPreferences"

        private const val KEY_BILLING_PRODUCT_ID = "$BP_PREFIX.productId"

        private const val KEY_BILLING_PAYLOAD = "$BP_PREFIX.payload"

        private const val KEY_PAID_USER_RESTORE_COMPLETED = "$BP_PREFIX.paidUserRestoreCompleted"
    }

    @Synchronized
    override fun clearPendingPurchase(productId: String) {
        val preferences = sharedPreferences.get()
        // A different stored id keeps that other product's pending pair: after saving "a",
        // clearPendingPurchase("b") leaves both keys in place.
        if (preferences.getString(KEY_BILLING_PRODUCT_ID, null) != productId) return

        val editor = sharedPreferences.get().edit()
        editor.remove(KEY_BILLING_PRODUCT_ID)
        editor.remove(KEY_BILLING_PAYLOAD)
        editor.apply()
    }

    @Synchronized
    override fun savePurchaseToken(productId: String, purchaseToken: String?) {
        val editor = sharedPreferences.get().edit()
        editor.putString(KEY_BILLING_PRODUCT_ID, productId)
        // A null token removes the payload key, so getPurchaseData then returns null for this
        // product.
        editor.putString(KEY_BILLING_PAYLOAD, purchaseToken)
        editor.apply()
    }

    override suspend fun markPaidUserRestoreCompleted() {
        withContext(storageDispatcher) {
            val editor = sharedPreferences.get().edit()
            editor.putBoolean(KEY_PAID_USER_RESTORE_COMPLETED, true)
            // commit blocks until the value is on disk, which is why it runs on storageDispatcher
            // rather than the caller's thread.
            editor.commit()
        }
    }

    @Synchronized
    override fun getPurchaseData(productId: String): String? {
        // No stored id, or another product's id, yields null even if a payload is present.
        if (sharedPreferences.get().getString(KEY_BILLING_PRODUCT_ID, null) != productId) {
            return null
        }
        return sharedPreferences.get().getString(KEY_BILLING_PAYLOAD, null)
    }

    override suspend fun isPaidUserRestoreCompleted(): Boolean {
        return withContext(storageDispatcher) {
            // Reads false until markPaidUserRestoreCompleted has run.
            sharedPreferences.get().getBoolean(KEY_PAID_USER_RESTORE_COMPLETED, false)
        }
    }
}
