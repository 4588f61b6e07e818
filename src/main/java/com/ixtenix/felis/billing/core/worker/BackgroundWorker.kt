/*
 * Base for the billing WorkManager jobs. doWork records a breadcrumb tagged with the subclass's
 * workerName, then hands this worker and the singleton BillingComponent to BackgroundWorkerDoWork.
 * Subclasses supply workerName and process, which receives the component and a Purchase and may
 * throw WorkerException.
 */
package com.ixtenix.felis.billing.core.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.component.BillingComponent
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.withContext
import reporting.ErrorReporter

abstract class BackgroundWorker(
        context: Context,
        workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    abstract val workerName: String

    override suspend fun doWork(): Result {
        ErrorReporter.recordTaggedBreadcrumb(
                TAG,
                "start: $workerName"
        )

        val component = BillingComponent.instance
        // The whole run switches to the IO scope's coroutine context, and whatever
        // BackgroundWorkerDoWork returns becomes the Result reported to WorkManager.
        return withContext(component.baseComponent.getIoScope().coroutineContext) {
            BackgroundWorkerDoWork(this@BackgroundWorker, component)()
        }
    }

    @Throws(WorkerException::class)
    abstract suspend fun process(billingComponent: BillingComponent, purchase: Purchase): Any?

    companion object {
        private const val TAG = "BillingBackgroundWorker"
    }

    class WorkerException(message: String, cause: Exception) : Exception(message, cause)
}
