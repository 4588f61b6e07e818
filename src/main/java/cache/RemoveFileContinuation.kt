/*
 * Removes one cached file while holding that key's mutex, then updates the LRU map and the size
 * total under the cleanup mutex. Finally it drops the key's stored metadata on the metadata
 * dispatcher.
 */
package cache

import com.ixtenix.felis.core.networking.cache.StorageCacheImpl
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.lazy.LogUtils.logger

internal suspend fun StorageCacheImpl.removeFile(
    cacheKey: String
) {
    mutexFor(cacheKey).withLock {
        val file = fileFor(cacheKey)
        if (!file.exists())
            return@withLock
        // The length is read before deleting, because the file is gone afterwards; it is later
        // subtracted from currentSize.
        val deletedSize = file.length()
        // When the delete fails, the map, the size total and the metadata stay unchanged.
        if (!file.delete()) {
            // Only the logger is looked up here; no message is written.
            logger
            return@withLock
        }
        cleanupMutex.withLock {
            lruMap.remove(cacheKey)
            currentSize -= deletedSize
        }
        withContext(storageMetadata.dispatcher) {
            storageMetadata.removeMetadata(cacheKey)
        }
        return@withLock
    }
}
