/*
 * Defines a keyed cache whose entries hold data, a creation time and optional string metadata; get
 * returns null for a missing key.
 */
package cache

interface StorageCache2 {

    data class Entry<T>(
        val data: T,
        val createdTime: Long,
        val metadata: Map<String, String>? = null
    )

    fun <T: Any> put(key: String, entry: Entry<T>)

    fun <T:Any> get(key: String): Entry<T>?
}
