/*
 * Wraps six single-argument actions as a Function1, chosen by the switchId given at construction.
 * Each branch casts p1 to the type it expects, so a mismatched argument throws ClassCastException.
 * Ids 0 to 3 return Unit, id 4 returns whatever VideoGallery.ignoreExit returns, and every other
 * id returns the simple class name of an Integration.
 */
package app.callbacks

import com.ixtenix.felis.core.networking.client.RequestConfigBuilder
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.videogallery.core.impl.VideoGallery
import app.integrations.Integration
import app.results.LoadResult
import com.ixtenix.felis.core.networking.client.RetryListener
import kotlinx.coroutines.CompletableDeferred

class CallbackFunction1 (private val switchId: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
 override fun invoke(p1: Any?): Any? {
 return when (switchId) {
  0 -> {
    run {
           (p1 as ConnectivityObserver.OnNetworkAvailableListener).onNetworkAvailable()
   Unit
  }
  }
  1 -> {
    run {
           (p1 as com.a11.compliance.core.networking.connectivity.ConnectivityObserver.OnNetworkAvailableListener)
            .onNetworkLost()
   Unit
  }
  }
  2 -> {
    run {
     val builder = p1 as RequestConfigBuilder
          builder.retriesEnabled = true
          // With Int.MAX_VALUE attempts and waitForNetwork set, retrying has no practical upper
          // bound.
          builder.maxAttempts = Int.MAX_VALUE
          builder.waitForNetwork = true
          builder.retryListener = RetryListener.Default()
   Unit
  }
  }
  3 -> {
    run {
     val deferred = p1 as CompletableDeferred<*>
       // Anyone awaiting this deferred gets the LoadResult.Failure thrown instead of a value.
       deferred.completeExceptionally(LoadResult.Failure())
   Unit
  }
  }
  4 -> {
      VideoGallery.ignoreExit(p1 as String)
  }
  else -> {
  val integration = p1 as Integration; run {
   (integration.javaClass.simpleName) }
  }
 }
 }
}
