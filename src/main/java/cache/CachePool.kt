package cache

/**
 * Shares one object per key, e.g. one ImageFileCache per file path. Callers lock the pool around
 * a getObject followed by put.
 */
class CachePool {
    private val objects = HashMap<String, Any>()

    fun getObject(key: String): Any? = objects[key]

    fun put(key: String, value: Any) {
        objects[key] = value
    }
}
