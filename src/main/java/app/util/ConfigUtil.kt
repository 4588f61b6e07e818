package app.util

import androidx.lifecycle.Observer
import app.config3.ConfigResult
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun waitUntilAvailable(config: Config) {
    // if config is already available then we can continue right away
    if (config.loadConfig() != null) return

    val deferred = CompletableDeferred<Unit>()

    // The observer is registered on the main thread; the await below then suspends in the caller's
    // own context.
    val observer = object : Observer<ConfigResult> {
        override fun onChanged(value: ConfigResult) {
            if (value is ConfigResult.Success) {
                // resume the waiting caller and stop observing
                deferred.complete(Unit)
                config.getConfigState().removeObserver(this)
            }
        }
    }
    try {
        withContext(Dispatchers.Main) {
            config.getConfigState().observeForever(observer)
        }

        // Cancelling the caller ends this wait, and the observer is then unregistered below.
        deferred.await()
    } finally {
        withContext(NonCancellable + Dispatchers.Main) {
            config.getConfigState().removeObserver(observer)
        }
    }
}
