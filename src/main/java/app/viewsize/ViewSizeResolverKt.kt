/*
 * Measures the view of a Coil ViewSizeResolver by suspending until the view's next pre-draw pass,
 * then resuming with its current width and height. The pre-draw listener removes itself before
 * resuming, and cancellation also removes it, so it serves at most one measurement.
 */
package app.viewsize

import android.view.View
import android.view.ViewTreeObserver
import coil.size.Size
import coil.size.ViewSizeResolver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

fun <T: View> witness(resolver: ViewSizeResolver<T>): Size {
    val view = resolver.view
    return Size(view.width, view.height)
}

fun <T: View> ready(resolver: ViewSizeResolver<T>): Boolean = true

fun <T: View> removePreDrawListener(resolver: ViewSizeResolver<T>, viewTreeObserver: ViewTreeObserver, preDrawListener: ViewTreeObserver.OnPreDrawListener) = when {
    // Removing from an observer that is no longer alive throws, so the view's current observer is
    // used instead.
    viewTreeObserver.isAlive -> { viewTreeObserver.removeOnPreDrawListener(preDrawListener) }
    else -> resolver.view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
}

suspend fun <T: View> size(resolver: ViewSizeResolver<T>): Size = internalSize(resolver)

suspend fun <T: View> internalSize(resolver: ViewSizeResolver<T>): Size {
    return suspendCancellableCoroutine { continuation ->
        val viewTreeObserver = resolver.view.viewTreeObserver
        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                removePreDrawListener(resolver, viewTreeObserver, this)
                continuation.resume(witness(resolver))
                // Returning true lets the pending frame draw.
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
        continuation.invokeOnCancellation {
            removePreDrawListener(resolver, viewTreeObserver, preDrawListener)
        }
    }
}
