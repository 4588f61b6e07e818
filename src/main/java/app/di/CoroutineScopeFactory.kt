package app.di

import dagger.internal.Factory
import dagger.internal.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class CoroutineScopeFactory(
    private val dispatcherProvider: Provider<CoroutineDispatcher>
) : Factory<CoroutineScope> {

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     * Main.immediate runs work at once when already on the main thread.
     */
    override fun get(): CoroutineScope {
        // The dispatcher is resolved, but the scope itself runs on the main thread.
        dispatcherProvider.get()
        return CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    }
}
