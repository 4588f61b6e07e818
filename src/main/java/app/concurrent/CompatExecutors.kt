/*
 * Exposes the app's coroutine dispatchers, taken from the AppComponent singleton, as
 * java.util.concurrent Executors. The values are computed once, when the object is first used, so
 * the AppComponent instance must exist by then. The casts fail unless that instance is an
 * AppComponentImpl. background is only another name for defaultExecutor.
 */
package app.concurrent

import app.component2.AppComponent
import app.component2.AppComponentImpl
import java.util.concurrent.Executor
import kotlinx.coroutines.asExecutor

object CompatExecutors {

    @JvmField
    val defaultExecutor: Executor =
        (AppComponent.getInstance() as AppComponentImpl).backgroundDispatcher.get().asExecutor()

    val singleThreadExecutor: Executor =
        AppComponent.getInstance().getSingleThreadDispatcher().asExecutor()

    @JvmField
    val networkExecutor: Executor =
        (AppComponent.getInstance() as AppComponentImpl).applicationDispatcher.get().asExecutor()

    val background: Executor
        get() = defaultExecutor

    @JvmField
    val io: Executor =
        (AppComponent.getInstance() as AppComponentImpl).ioDispatcher.get().asExecutor()
}
