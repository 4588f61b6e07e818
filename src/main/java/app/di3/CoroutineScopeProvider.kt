/*
 * Builds a coroutine scope on the component's single-thread dispatcher; each get call makes a new
 * scope.
 */
package app.di3

import app.component2.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import dagger.internal.Factory

class CoroutineScopeProvider : Factory<Any?> {

    override fun get(): Any? {
        val dispatcher = AppComponent.getInstance().getSingleThreadDispatcher()
        // SupervisorJob keeps one failed child coroutine from cancelling its siblings or the
        // scope.
        return CoroutineScope(dispatcher + SupervisorJob())
    }

    object SingletonHolder {
        val instance = CoroutineScopeProvider()
    }
}
