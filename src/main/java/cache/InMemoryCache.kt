/*
 * Keeps cache entries in memory in an LRU map.
 */
package cache

class InMemoryCache: StorageCache2 {
    /**
     * With the default entry size of one, at most 50 keys are kept, and the least recently used
     * one is evicted first.
     */
    private val lruMap = androidx.collection.LruCache<String, Any>(50)
    override fun <T : Any> put(key: String, entry: StorageCache2.Entry<T>) {
        lruMap.put(key, entry)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> get(key: String): StorageCache2.Entry<T>? {
        return lruMap.get(key) as? StorageCache2.Entry<T>
    }

}
