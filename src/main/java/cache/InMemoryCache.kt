package cache

class InMemoryCache: StorageCache2 {
    private val lruMap = r.g_2<String, Any>(50)
    override fun <T : Any> put(key: String, entry: StorageCache2.Entry<T>) {
        lruMap.c(key, entry)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> get(key: String): StorageCache2.Entry<T>? {
        // A stored value that is not an Entry yields null; T is not checked.
        return lruMap.b(key) as? StorageCache2.Entry<T>
    }

}
