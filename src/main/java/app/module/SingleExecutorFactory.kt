/*
 * Supplies a dispatcher over a one-thread pool from NamedThreadFactory labelled single, so
 * submitted work runs one task at a time in submission order.
 */
package app.module

import app.util.NamedThreadFactory
import dagger.internal.Factory
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class SingleExecutorFactory : Factory<ExecutorCoroutineDispatcher> {

    override fun get(): ExecutorCoroutineDispatcher {
        return Executors.newFixedThreadPool(1, NamedThreadFactory("single", Executors.defaultThreadFactory())).asCoroutineDispatcher()
    }

    /**
     * The factory is stateless, so one shared instance suffices, but every get call still spawns a
     * new single-thread pool.
     */
    object InstanceHolder {
        @JvmField
        val INSTANCE = SingleExecutorFactory()
    }
}
