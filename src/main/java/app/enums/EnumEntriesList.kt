/*
 * Read-only list view over an enum's constants that answers contains and indexOf by looking up the
 * element's ordinal rather than scanning. The lookups assume the slot at an element's ordinal
 * holds that element, which holds when the array is in declaration order.
 */
package app.enums

import java.io.Serializable

class EnumEntriesList<T : Enum<T>>(
    val entries: Array<T>
) : AbstractList<T>(), EnumList<T>, Serializable {

    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index out of bounds for size ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        // getOrNull gives null for an ordinal past the end, and identity comparison then rejects a
        // constant of another enum that shares the ordinal.
        return entries.getOrNull(ordinal) === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int {
        // Each constant sits at one slot only, so the last index equals the first.
        return indexOf(element)
    }
}
