/*
 * Holds a LinkedHashMap kept in access order, least recently used first.
 */
package app.collections

import java.util.LinkedHashMap

class LruCache<K: Any, V: Any>(size: Int = 16, factor: Float = 0.75f) {

    val map = LinkedHashMap<K, V>(size, factor, true)
}
