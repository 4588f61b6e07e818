package app.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import java.util.concurrent.ConcurrentHashMap

@Suppress("unused")
/**
 * Utility class for caching objects associated with a [ComponentActivity] instance.
 * The entries will be dropped automatically as soon as their associated [ComponentActivity] instance has been destroyed.
 *
 * @param T the type of objects to create/cache
 */
class ActivityScopedCache<T> {
    /**
     * Keys hold activities strongly; an entry leaves the map only through the check below or
     * ActivityCacheObserver.onDestroy.
     */
    private val entries = ConcurrentHashMap<ComponentActivity, CacheValueHolder<T>>()

    /**
     * Creates an instance of [T] for [activity] invoking [factory], caching and returning it.
     * The cached instance will be removed from the cache once [activity] gets destroyed.
     *
     * If [activity] has already been destroyed then the entry will not be cached and instead simply created and returned.
     */
    fun getOrCreate(activity: ComponentActivity, factory: () -> T): T {
        // Kotlin's getOrPut on a ConcurrentMap can run the factory more than once for one activity
        // under contention; every caller gets the first stored holder.
        var created: CacheValueHolder<T>? = null
        val valueHolder = entries.getOrPut(activity) {
            CacheValueHolder(
                value = factory(),
            ).also { created = it }
        }
        if (valueHolder === created) {
            // runOnUiThread runs inline on the UI thread and posts otherwise, so the value may
            // be returned before this check runs.
            activity.runOnUiThread {
                val lifecycle = activity.lifecycle

                if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
                    // safety check, if activity has already been destroyed then the caching is pointless
                    entries.remove(activity)
                }
                lifecycle.addObserver(ActivityCacheObserver(this, activity))
            }
        }

        return valueHolder.value
    }

    private class CacheValueHolder<T>(val value: T)

    private class ActivityCacheObserver(
        private val cache: ActivityScopedCache<*>,
        private val activity: ComponentActivity,
    ) : DefaultLifecycleObserver {
        override fun onCreate(lifecycleOwner: LifecycleOwner) {
            // do nothing here
        }

        override fun onStart(lifecycleOwner: LifecycleOwner) {
            // do nothing here
        }

        override fun onResume(lifecycleOwner: LifecycleOwner) {
            // do nothing here
        }

        override fun onPause(lifecycleOwner: LifecycleOwner) {
            // do nothing here
        }

        override fun onDestroy(lifecycleOwner: LifecycleOwner) {
            cache.entries.remove(activity)
        }

        override fun onStop(lifecycleOwner: LifecycleOwner) {
            // do nothing here
        }
    }
}
