/*
 * Runs one background billing job: it reads a JSON purchase from the worker's input data under the
 * key "purchase", deserializes it with the component's serializer and passes it to the worker's
 * process method. Each stage maps its outcome to a WorkManager result. A missing or unparsable
 * argument fails at once. A WorkerException or a client error fails, cancellation fails without an
 * error report, and any other exception asks WorkManager to retry.
 */
package com.ixtenix.felis.billing.core.worker

import androidx.work.ListenableWorker
import androidx.work.Data
import app.component.BillingComponent
import billing.core.BillingMarkers
import com.ixtenix.felis.billing.core.database.Purchase
import injection.JsonSerializer
import injection.isClientError
import app.lazy.LogUtils.logger as felisLogger
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

/**
 * Work of [BackgroundWorker]: reads the purchase argument, parses it and hands it to the worker.
 */
internal class BackgroundWorkerDoWork(
    private val w: BackgroundWorker,
    private val component: BillingComponent
) {
    /**
     * The returns from argument and parse failures happen before the last try block, so only runs
     * that reach process record the end breadcrumb.
     */
    suspend operator fun invoke(): ListenableWorker.Result {
        val purchaseJson = try {
            // requireNotNull throws IllegalArgumentException when the key is absent, which the
            // catch below turns into a failure.
            requireNotNull(w.inputData.getString("purchase")) {
                "Missing argument for ${w.workerName}: ARG_PURCHASE"
            }
        } catch (e: IllegalArgumentException) {
            felisLogger().error("Missing purchase argument", e)
            ErrorReporter.recordException(e)
            return ListenableWorker.Result.failure()
        }
        val purchase = try {
            // A null parse result is raised through error() and caught as IllegalStateException,
            // while serializer errors are wrapped in a new Exception that carries the raw JSON
            // text.
            component.serializer.fromJson(Purchase::class.java, purchaseJson)
                ?: error("Empty purchase json for ${w.workerName}: '$purchaseJson'")
        } catch (e: IllegalStateException) {
            felisLogger().error("Empty purchase", e)
            ErrorReporter.recordException(e)
            return ListenableWorker.Result.failure()
        } catch (e: JsonSerializer.SerializationException) {
            val re = Exception("Invalid json for ${w.workerName}: '$purchaseJson'", e)
            felisLogger().error("Invalid purchase", re)
            ErrorReporter.recordException(re)
            return ListenableWorker.Result.failure()
        }
        return try {
            // A non-null value from process is cast to Data and becomes the success output; null
            // gives a success with no output.
            w.process(component, purchase)?.let { ListenableWorker.Result.success(it as Data) } ?: ListenableWorker.Result.success()
        } catch (e: BackgroundWorker.WorkerException) {
            felisLogger().error(BillingMarkers.BILLING, "${w::class.simpleName} failed", e)
            ErrorReporter.recordException(e)
            ListenableWorker.Result.failure()
        } catch (e: CancellationException) {
            felisLogger().warn(BillingMarkers.BILLING, "${w::class.simpleName} cancelled")
            ListenableWorker.Result.failure()
        } catch (e: Exception) {
            // isClientError splits permanent failures from retries: client errors fail without a
            // report, and every other exception returns retry, so WorkManager runs the job again
            // later.
            if (e.isClientError()) {
                felisLogger().warn(BillingMarkers.BILLING, "${w::class.simpleName} failed", e)
                ListenableWorker.Result.failure()
            } else {
                felisLogger().warn(BillingMarkers.BILLING, "${w::class.simpleName} failed, retrying", e)
                ListenableWorker.Result.retry()
            }
        } finally {
            ErrorReporter.recordTaggedBreadcrumb(
                "BillingBackgroundWorker",
                "end: ${w.javaClass.simpleName}"
            )
        }
    }
}
