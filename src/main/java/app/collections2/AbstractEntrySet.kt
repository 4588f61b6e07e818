/*
 * Routes contains and remove of a mutable entry set through entry hooks: subclasses implement
 * containsEntry, while removeEntry falls back to the inherited removal unless overridden.
 */
package app.collections2

import kotlin.collections.AbstractMutableSet

abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    abstract fun containsEntry(entry: Map.Entry<K, V>): Boolean

    @Suppress("UNCHECKED_CAST")
    open fun removeEntry(entry: Map.Entry<*, *>): Boolean {
        return super.remove(entry as E)
    }

    final override fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }
}
