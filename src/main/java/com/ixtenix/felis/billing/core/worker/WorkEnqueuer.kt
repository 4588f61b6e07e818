/*
 * Builds and enqueues a one-time WorkManager request for worker type T that needs a connected
 * network and waits an initial delay, under a unique work name and an optional tag. The whole
 * build-and-enqueue sequence runs while holding one process-wide lock, so concurrent callers
 * enqueue one at a time. The caller gets back the request id to track the work.
 */
package com.ixtenix.felis.billing.core.worker

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Enqueues unique one-time work that needs a network connection.
 */
internal class WorkEnqueuer {

    companion object {
        /** Makes enqueueing of unique work happen one request at a time. */
        @JvmField
        val LOCK = Any()

        /**
         * Returns the same object as LOCK, so code that synchronizes on either shares one monitor.
         */
        val lock: Any get() = LOCK

        /**
         * T is reified so OneTimeWorkRequestBuilder can take the worker class. timeout is the
         * initial delay in milliseconds: 5000 holds the first run for five seconds, and after that
         * the network constraint must also hold.
         */
        inline fun <reified T : ListenableWorker> enqueueUniqueNetworkRequest(
            context: Context,
            uniqueWorkName: String,
            tag: String?,
            existingWorkPolicy: ExistingWorkPolicy,
            input: Data,
            timeout: Long
        ): UUID = synchronized(LOCK) {
            val contentUriTriggers =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mutableSetOf<Constraints.ContentUriTrigger>().toSet()
                } else {
                    emptySet()
                }
            // NetworkType.CONNECTED is the only requirement named here; the false flags, the -1
            // values and the empty trigger set fill the remaining positional parameters.
            val constraints = Constraints(
                NetworkType.CONNECTED,
                false,
                false,
                false,
                false,
                -1,
                -1,
                contentUriTriggers
            )
            val request = OneTimeWorkRequestBuilder<T>()
                .apply { tag?.let { addTag(it) } }
                .setInitialDelay(timeout, TimeUnit.MILLISECONDS)
                .setInputData(input)
                .setConstraints(constraints)
                .build()
            // existingWorkPolicy decides what happens when work with this name is already queued.
            // For example, REPLACE cancels the earlier pending work and queues this request in its
            // place.
            WorkManager.getInstance(context).enqueueUniqueWork(
                uniqueWorkName,
                existingWorkPolicy,
                request
            )
            request.id
        }
    }
}
