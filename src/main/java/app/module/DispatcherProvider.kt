/*
 * Creates a coroutine dispatcher backed by a fixed pool of four threads, which are named through
 * NamedThreadFactory.
 */
package app.module

import java.util.concurrent.Executors
import app.util.NamedThreadFactory
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import dagger.internal.Factory

internal class DispatcherProvider : Factory<ExecutorCoroutineDispatcher> {

    internal class InstanceHolder {
        companion object {
            /**
             * Shared provider instance; the provider holds no state.
             */
            internal val instance: DispatcherProvider =
                DispatcherProvider()

        }
    }

    /**
     * Each call starts a new four-thread pool, so callers that need one shared dispatcher must
     * keep a single result.
     */
    override fun get(): ExecutorCoroutineDispatcher {
        val threadFactory = Executors.defaultThreadFactory()
        val executorService = Executors.newFixedThreadPool(4, NamedThreadFactory("default", threadFactory))
        return executorService.asCoroutineDispatcher()
    }

}
