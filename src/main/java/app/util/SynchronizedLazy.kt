/*
 * Caches an initializer's result using double-checked locking and allows the cache to be cleared
 * so the next read recomputes it; it can also act as a property delegate.
 */
package app.util

import kotlin.reflect.KProperty

class SynchronizedLazy<T>(private val initializer: () -> T) {

    private val lock = Any()

    @Volatile
    private var cachedValue: Any? = UninitializedValue

    @Suppress("UNCHECKED_CAST")
    fun getValue(): T {
        // The fast path reads the volatile field without locking; the second check inside the lock
        // keeps two threads from both running the initializer.
        return cachedValue.let { value ->
            if (value != UninitializedValue) value as T
            else synchronized(lock) {
                cachedValue.let { doubleCheckedValue ->
                    if (doubleCheckedValue != UninitializedValue) doubleCheckedValue as T
                    else initializer()
                        .also { newValue ->
                            cachedValue = newValue
                        }
                }
            }
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue()

    fun reset() {
        if (cachedValue == UninitializedValue) return
        synchronized(lock) {
            cachedValue = UninitializedValue
        }
    }
}
