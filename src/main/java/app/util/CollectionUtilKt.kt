/*
 * Helpers that run list operations while holding the list's own monitor, so they exclude each
 * other and any other code that synchronizes on the same list.
 */
package app.util

inline fun <T> List<T>.forEachSynchronized(call: (T) -> Unit) {
    // Only the copy is made under the lock; call then runs on the snapshot without holding it.
    synchronized(this) { ArrayList(this) }.forEach { call(it) }
}

fun <T> ArrayList<T>.replaceAllSynchronized(items: List<T>) {
    synchronized(this) {
        this.clear()
        this.addAll(items)
    }
}

inline fun <T> ArrayList<T>.findSynchronized(crossinline predicate: (T) -> Boolean): T? = synchronized(this) {
    firstOrNull(predicate)
}

inline fun <T> MutableList<T>.removeSynchronized(element: T) {
    synchronized(this) {
        remove(element)
    }
}

inline fun <T> MutableList<T>.addSynchronized(element: T, avoidDuplicates: Boolean = true) = synchronized(this) {
    if (avoidDuplicates.not() || contains(element).not()) {
        add(element)
    }
}
