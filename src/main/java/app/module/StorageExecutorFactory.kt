/*
 * Supplies a coroutine dispatcher over a fixed two-thread pool whose threads come from
 * NamedThreadFactory labelled storage, so at most two storage tasks run at once.
 */
package app.module

import app.util.NamedThreadFactory
import dagger.internal.Factory
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class StorageExecutorFactory : Factory<ExecutorCoroutineDispatcher> {

    override fun get(): ExecutorCoroutineDispatcher {
        return Executors.newFixedThreadPool(
            2,
            NamedThreadFactory(
                "storage",
                Executors.defaultThreadFactory()
            )
        ).asCoroutineDispatcher()
    }

    /**
     * This is one shared stateless factory instance, yet calling get on it still creates a new
     * pool every time.
     */
    object InstanceHolder {
        @JvmField
        val INSTANCE = StorageExecutorFactory()
    }
}
