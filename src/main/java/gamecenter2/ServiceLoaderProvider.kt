package gamecenter2

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import callback.Loader
import java.util.ServiceLoader

/**
 * Loads the implementation of [T] registered as a service and loads it with the activity.
 * Returns null when there is none and throws when there is more than one.
 */
internal inline fun <reified T : Loader<Activity>> loadSingleImplementation(activity: FragmentActivity): T? {
    // Service registrations are found through the application context's class loader.
    val iterator = ServiceLoader.load(T::class.java, activity.applicationContext.javaClass.classLoader).iterator()
    val implementations = ArrayList<T>()
    while (iterator.hasNext()) {
        val implementation = iterator.next()
        // load runs before the count check. If several implementations are registered, each one is
        // loaded before the exception is thrown.
        implementation.load(activity)
        implementations.add(implementation)
    }
    if (implementations.size > 1) {
        throw IllegalStateException("Multiple implementations available when expecting only one for: '${T::class.java.name}'")
    }
    return implementations.firstOrNull()
}
