/*
 * Supplies a coroutine dispatcher backed by a fixed pool of four threads, built by
 * NamedThreadFactory with the label network.
 */
package app.module

import app.util.NamedThreadFactory
import dagger.internal.Factory
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class NetworkExecutorFactory : Factory<ExecutorCoroutineDispatcher> {

    override fun get(): ExecutorCoroutineDispatcher {
        return Executors.newFixedThreadPool(4, NamedThreadFactory("network", Executors.defaultThreadFactory())).asCoroutineDispatcher()
    }

    /**
     * The factory keeps no state, so one shared instance can be reused, but each get call still
     * creates a separate pool.
     */
    object InstanceHolder {
        @JvmField
        val INSTANCE = NetworkExecutorFactory()
    }
}
