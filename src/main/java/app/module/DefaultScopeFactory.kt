package app.module

import inject.Factory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import provider.Provider

class DefaultScopeFactory(@JvmField val dispatcherProvider: Provider<CoroutineDispatcher>) : Factory {

    override fun get(): CoroutineScope {
        // SupervisorJob keeps one failing child from cancelling its siblings or the scope.
        return CoroutineScope(dispatcherProvider.get() + SupervisorJob())
    }
}
