/*
 * Schedules and runs background verification of a purchase against its product details.
 * enqueueVerification first cancels work tagged with the purchase's rowId. It then serializes the
 * details and purchase to JSON along with a restore flag, and adds a network-constrained job,
 * delayed 11 seconds, to the single unique chain named "verification". process decodes the
 * details, reads the flag (defaulting to false) and calls the sync provider's
 * verifyAndRecordPurchase with runAttemptCount. It returns Data holding the result's isValid under
 * "purchaseValid".
 */
package com.ixtenix.felis.billing.core.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.component.BillingComponent
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import injection.JsonSerializer
import java.util.UUID
import java.util.concurrent.TimeUnit

class VerificationBackgroundWorker(
        context: Context,
        workerParams: WorkerParameters
) : BackgroundWorker(context, workerParams) {

    override val workerName = "VerificationBackgroundWorker"

    override suspend fun process(billingComponent: BillingComponent, purchase: Purchase): Any? {
        // A missing input key and JSON that the serializer turns into null both raise
        // IllegalStateException through error(). That exception is rewrapped as WorkerException,
        // keeping its message.
        val details = try {
            val jsonParser = billingComponent.serializer
            val json = inputData.getString(ARG_PRODUCT_DETAILS)
                    ?: error("Missing argument: ARG_PRODUCT_DETAILS")

            jsonParser.fromJson(InAppProductDetails::class.java, json)
                    ?: error("Invalid IapProductDetails json: '$json'")
        } catch (e: IllegalStateException) {
            throw WorkerException(e.message ?: "Invalid input", e)
        }
        val restoreFromHistory = inputData.getBoolean(
                ARG_RESTORE_FROM_HISTORY,
                false
        )

        val purchaseProcessor = billingComponent.syncProvider.get()
        val data = purchaseProcessor.verifyAndRecordPurchase(
                details,
                purchase,
                restoreFromHistory,
                runAttemptCount
        )

        return workDataOf(
                ARG_PURCHASE_VALID to data.isValid
        )
    }

    companion object {
        private const val ARG_RESTORE_FROM_HISTORY = "restoreFromHistory"
        private const val ARG_PRODUCT_DETAILS = "productDetails"

        fun cancelVerification(context: Context, purchase: Purchase) {
            val tag = "verification_${purchase.rowId}"
            synchronized(WorkEnqueuer.lock) {
                WorkManager.getInstance(context).cancelAllWorkByTag(tag)
            }
        }

        fun enqueueVerification(
                context: Context,
                jsonParser: JsonSerializer,
                details: InAppProductDetails,
                purchase: Purchase,
                restoreFromHistory: Boolean
        ): UUID {
            // Cancelling by the rowId tag first drops earlier verifications of the same purchase
            // row, so the new request supersedes them.
            cancelVerification(context, purchase)
            val input = workDataOf(
                    ARG_PRODUCT_DETAILS to jsonParser.toJson(InAppProductDetails::class.java, details),
                    "purchase" to jsonParser.toJson(Purchase::class.java, purchase),
                    ARG_RESTORE_FROM_HISTORY to restoreFromHistory
            )
            val tag = "verification_${purchase.rowId}"
            // APPEND_OR_REPLACE chains the new request after whatever is queued under the shared
            // name "verification", so verifications of different purchases run one after another.
            // If the existing chain has failed or been cancelled, it is replaced rather than
            // passing that failure on.
            val policy = ExistingWorkPolicy.APPEND_OR_REPLACE
            // Billing work is scheduled under a shared lock
            return synchronized(WorkEnqueuer.lock) {
                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                val request = OneTimeWorkRequest.Builder(VerificationBackgroundWorker::class.java)
                        .setConstraints(constraints)
                        .setInitialDelay(11_000L, TimeUnit.MILLISECONDS)
                        .setInputData(input)
                        .addTag(tag)
                        .build()
                WorkManager.getInstance(context).enqueueUniqueWork("verification", policy, request)
                // The id picks out this request inside the shared chain, whose name alone cannot
                // tell purchases apart.
                request.id
            }
        }

        private const val ARG_PURCHASE_VALID = "purchaseValid"
    }
}
