/*
 * Deletes the cached remote config, whose key is the hash of "remoteConfig".
 */
package cache

import com.ixtenix.felis.core.networking.cache.StorageCacheImpl

suspend fun StorageCacheImpl.remove() {
    val cacheKey = hash("remoteConfig")
    removeFile(cacheKey)
}
