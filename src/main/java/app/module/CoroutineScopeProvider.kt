/*
 * Builds a new coroutine scope on the injected dispatcher each time get is called.
 */
package app.module

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import dagger.internal.Factory
import javax.inject.Provider

internal class CoroutineScopeProvider(
    private val dispatcherProvider: Provider<CoroutineDispatcher>,
) : Factory<CoroutineScope> {

    override fun get(): CoroutineScope {
        val dispatcher = dispatcherProvider.get()
        // SupervisorJob stops one failing child coroutine from cancelling its siblings or the
        // scope itself.
        return CoroutineScope(dispatcher + SupervisorJob())
    }

}
