/*
 * Schedules and runs delayed confirmation of a purchase. enqueueConfirmation stores the Purchase
 * as JSON under "purchase" and the product type as an enum ordinal. It then enqueues one
 * network-constrained job per product id, delayed 10 seconds. process rebuilds an InAppProductImpl
 * from the purchase's productId and that ordinal, then passes it to the sync provider's
 * verifyPurchase together with runAttemptCount. cancelConfirmation targets the same unique name,
 * and enqueueing and cancelling both hold WorkEnqueuer.lock.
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
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.InAppProductImpl
import com.ixtenix.felis.billing.core.database.Purchase
import injection.JsonSerializer
import java.util.concurrent.TimeUnit

class ConfirmationBackgroundWorker(
        context: Context,
        workerParams: WorkerParameters
) : BackgroundWorker(context, workerParams) {

    override val workerName = "ConfirmationBackgroundWorker"

    @Throws(WorkerException::class)
    override suspend fun process(billingComponent: BillingComponent, purchase: Purchase): Any? {
        val product = try {
            // getOrNull turns any out-of-range ordinal into null, including the -1 default used
            // when the key is missing. That null raises IllegalArgumentException, which is
            // rewrapped as WorkerException. For example, -1 or an index past the last enum value
            // fails here.
            InAppProductImpl(
                    purchase.productId,
                    inputData.getInt(ARG_PRODUCT_TYPE, -1).let { index ->
                        InAppProduct.InAppProductType.values().getOrNull(index)
                                ?: throw IllegalArgumentException("Invalid product type: '$index'")
                    }
            )
        } catch (e: IllegalArgumentException) {
            throw WorkerException("Invalid input for ARG_PRODUCT_TYPE", e)
        }

        val purchaseProcessor = billingComponent.syncProvider.get()
        purchaseProcessor.verifyPurchase(purchase, product, runAttemptCount)

        return null
    }

    companion object {
        private const val ARG_PRODUCT_TYPE = "productType"

        /** Cancels the pending confirmation of the purchase's product. */
        fun cancelConfirmation(context: Context, purchase: Purchase) {
            synchronized(WorkEnqueuer.lock) {
                WorkManager.getInstance(context).cancelUniqueWork("confirmation_${purchase.productId}")
            }
        }

        fun enqueueConfirmation(
                context: Context,
                jsonParser: JsonSerializer,
                purchase: Purchase,
                product: InAppProduct
        ) {
            // The product type travels as its ordinal, so reordering InAppProductType entries
            // would change what an already queued job decodes.
            val input = workDataOf(
                    "purchase" to jsonParser.toJson(Purchase::class.java, purchase),
                    ARG_PRODUCT_TYPE to product.type.ordinal
            )

            val uniqueWorkName = "confirmation_${purchase.productId}"
            // REPLACE means a newer enqueue for the same product id cancels any pending or running
            // confirmation and restarts the 10-second delay.
            val policy = ExistingWorkPolicy.REPLACE
            // Billing work is scheduled under a shared lock
            synchronized(WorkEnqueuer.lock) {
                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                val request = OneTimeWorkRequest.Builder(ConfirmationBackgroundWorker::class.java)
                        .setConstraints(constraints)
                        .setInitialDelay(10_000L, TimeUnit.MILLISECONDS)
                        .setInputData(input)
                        .build()
                WorkManager.getInstance(context).enqueueUniqueWork(uniqueWorkName, policy, request)
            }
        }
    }
}
