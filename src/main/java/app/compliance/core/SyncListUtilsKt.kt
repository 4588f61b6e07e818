package app.compliance.core

/**
 * Copies the list under the lock, then runs call on the copy without holding it.
 */
fun <T> List<T>.forEachSynchronized(call: (T) -> Unit) =
    synchronized(this) { ArrayList<T>(this) }.forEach(call)

fun <T> MutableList<T>.addSynchronized(message: T, unique: Boolean = true) = synchronized(this) {
    if (!unique || !contains(message)) add(message)
}

/** The same as [List.forEachSynchronized], called with the list as its first argument. */
@JvmName("forEachSynchronizedIn")
fun <T> forEachSynchronized(list: List<T>, call: (T) -> Unit) = list.forEachSynchronized(call)
