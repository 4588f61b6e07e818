package largescreen

import androidx.fragment.app.FragmentActivity
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenHolder
import java.util.ServiceLoader

/**
 * Gives an activity the fold-state source that its LargeScreenActivityHandler follows: the
 * implementation registered as a service, loaded with the activity and kept per activity until it
 * is destroyed. Null when the app registers none, and the handler then keeps the orientation.
 */
object ActivityLifecycleOrientationResolverFactory {

    fun interface Provider {
        /**
         * [setRequestedOrientation] is the activity's own orientation setter (the handler applies
         * orientations through the setter given to its onCreate).
         */
        fun create(activity: FragmentActivity, setRequestedOrientation: (Int) -> Unit): FoldStateProvider?
    }

    var provider: Provider = Provider { activity, _ ->
        ServiceLoader.load(FoldStateProvider::class.java, FoldStateProvider::class.java.classLoader)
            .firstOrNull()
            ?.let { found -> LargeScreenHolder.providers.getOrCreate(activity) { found.also { it.load(activity) } } }
    }
}
