package billing.core

import app.lazy.LogUtils
import com.ixtenix.felis.core.config.Config
import billing2.PricedProduct
import kotlinx.coroutines.sync.withLock
import app.config3.User
import app.util.waitUntilAvailable

class PaidUserRestoreJob(
    private val verifier: PurchaseVerifier,
    private val purchases: List<PricedProduct>
) {

    suspend fun run() {
        // The whole restore runs under verifier.mutex, so it never interleaves with other holders
        // of that lock.
        verifier.mutex.withLock {
            // When the restore is already recorded, the job logs and stops before loading config.
            if (verifier.billingPreferences.isPaidUserRestoreCompleted()) {
                LogUtils.getLogger().debug(BillingMarker.billingMarker, "Paid user restore already done")
                return
            }

            val config: Config = verifier.config

            // A null loadConfig() means the job waits for config before reading the user profile.
            if (config.loadConfig() == null) {
                waitUntilAvailable(config)
            }

            val user: User? = config.getUser()

            // A paying user from the backend is marked via markPaidUserRestoreCompleted() without
            // fetching history.
            if (user != null && user.isPayingUser) {
                LogUtils.getLogger().debug(BillingMarker.billingMarker, "user is restored from backend.")
                verifier.billingPreferences.markPaidUserRestoreCompleted()
            } else {
                // The history is only checked when none of the products carries a purchase
                val containsPurchase = purchases.firstOrNull { it.purchase != null } != null

                if (containsPurchase) {
                    LogUtils.getLogger().debug(BillingMarker.billingMarker, "Do nothing")
                    return
                }

                // On failure the job returns without calling markPaidUserRestoreCompleted(), so
                // nothing is marked.
                val historyResult = runCatching { verifier.historyRepository.getPurchaseHistoryRecords() }
                if (historyResult.isFailure) {
                    LogUtils.getLogger().debug(
                        BillingMarker.billingMarker,
                        "Failed to load purchase history",
                        historyResult.exceptionOrNull()
                    )
                    return
                }

                val history = historyResult.getOrNull()
                // A null or empty history is treated alike and marked completed.
                if (!history.isNullOrEmpty()) {
                    LogUtils.getLogger().debug(BillingMarker.billingMarker, "restoring paid user from backend!")

                    verifier.verifyPurchases(history)
                } else {
                    LogUtils.getLogger().debug(BillingMarker.billingMarker, "No purchases in history")
                    verifier.billingPreferences.markPaidUserRestoreCompleted()
                }
            }
        }
    }
}
