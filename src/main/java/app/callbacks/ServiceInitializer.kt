package app.callbacks

import callback.Loader
import java.util.ServiceLoader

/**
 * Looks up optional services registered under META-INF/services.
 */
object ServiceInitializer {
    object Google {
        /**
         * The one registered implementation of [T], loaded; null when there is none. More than one
         * throws.
         */
        inline fun <reified T : Loader<Unit>> registered(): T? {
            val implementations = ServiceLoader.load(T::class.java, T::class.java.classLoader).toList()
            check(implementations.size <= 1) {
                "Multiple implementations available when expecting only one for: '${T::class.java.name}'"
            }
            return implementations.firstOrNull()?.also { it.load(Unit) }
        }
    }
}
