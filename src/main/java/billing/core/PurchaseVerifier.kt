/*
 * Restores a paid user from purchase history by verifying records one at a time through background
 * work and stopping once one proves valid. Each record is converted to a purchase and enqueued as
 * a verification job. The job's work state is then followed until it finishes. A successful job
 * whose output has purchaseValid set to true marks the restore complete and ends the loop;
 * otherwise the code waits eleven seconds and moves to the next record.
 */
package billing.core

import android.content.Context
import androidx.lifecycle.asFlow
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.billing.PurchaseHistoryRecord as PurchaseHistoryRecord2
import app.billing.mapping.toPurchase
import app.lazy.LogUtils.logger
import billing.core.BillingMarkers.marker
import com.ixtenix.felis.billing.core.repository.HistoryRepository
import com.ixtenix.felis.billing.core.worker.VerificationBackgroundWorker
import com.ixtenix.felis.core.config.Config
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.sync.Mutex

class PurchaseVerifier(
    private val context: Context,
    internal val config: Config,
    private val jsonParser: JsonSerializer,
    internal val historyRepository: HistoryRepository,
    internal val billingPreferences: BillingPreferences,
    private val defaultDispatcher: CoroutineDispatcher
) {
    internal val mutex = Mutex()

    /**
     * Runs sequentially: each job is awaited before the next is enqueued, so the call lasts
     * through all the jobs and pauses.
     */
    suspend fun verifyPurchases(purchases2: List<PurchaseHistoryRecord2>) {
        val workManager = WorkManager.getInstance(context)
        for ((index, purchaseHistoryRecord) in purchases2.withIndex()) {
            // only process first 5 purchases
            if (index >= 5) {
                // Reaching a sixth record marks the restore complete even though none of the first
                // five proved valid; with five or fewer records and none valid, nothing is marked.
                logger.info(marker, "Restore process is completed")
                billingPreferences.markPaidUserRestoreCompleted()
                break
            }

            logger.info(
                marker,
                "Purchase Item: ${purchaseHistoryRecord.product.productId}, token: ${purchaseHistoryRecord.purchase.purchaseToken}"
            )

            val purchase = purchaseHistoryRecord.purchase.toPurchase()
            val requestId = VerificationBackgroundWorker.enqueueVerification(
                context,
                jsonParser,
                purchaseHistoryRecord.product,
                purchase,
                restoreFromHistory = true
            )

            val workInfoLiveData = workManager.getWorkInfoByIdLiveData(requestId)
            // follow the work until it reaches a finished state
            val workInfo = workInfoLiveData.asFlow()
                .transformWhile { info ->
                    emit(info)
                    // The finished state is emitted before the flow stops, so lastOrNull returns
                    // that terminal WorkInfo and not the one before it.
                    !info.state.isFinished
                }
                .lastOrNull()
            logger.info(
                marker,
                "Purchase Item: ${purchaseHistoryRecord.product.productId}, work info: $workInfo"
            )
            // Failed or cancelled work falls through to the pause and the next record.
            if (workInfo?.state == WorkInfo.State.SUCCEEDED) {
                // A missing key or a non-Boolean value becomes null here and counts as not valid.
                val isPurchaseValid = workInfo.outputData.keyValueMap["purchaseValid"] as? Boolean
                if (isPurchaseValid == true) {
                    billingPreferences.markPaidUserRestoreCompleted()
                    break
                }
            }
            // The pause also runs after the last record when it is not valid.
            delay(11000) // wait 11 seconds before the next purchase
        }
    }
}
