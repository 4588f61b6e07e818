/*
 * Dispatches one callback argument by the type code given at construction. Code 0 notifies a
 * network-available listener, code 1 sets a CacheConfig's value to false, and any other code fails
 * a CompletableDeferred with a missing-activity-result exception. An argument of the wrong type
 * throws ClassCastException.
 */
package app.connectivity

import cache.CacheConfig
import com.a11.compliance.core.networking.connectivity.ConnectivityObserver
import kotlinx.coroutines.CompletableDeferred

class ActionHandler(private val type: Int) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        when (type){
            0 -> {
                (o as ConnectivityObserver.OnNetworkAvailableListener).onNetworkAvailable2()
            }
            1 -> {
                val notifier = o as CacheConfig
                notifier.value = false
            }
            else -> {
                val deferred = o as
                        CompletableDeferred<*>
                deferred.completeExceptionally(Exception("Didn't receive activity result"));
            }
        }
    }
}
