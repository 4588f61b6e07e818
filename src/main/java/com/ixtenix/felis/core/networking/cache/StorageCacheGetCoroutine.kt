/*
 * Looks up a cached entry for a URL by hashing it to a key and holding that key's mutex while it
 * checks the file and reads its headers on the metadata dispatcher.
 */
package com.ixtenix.felis.core.networking.cache

import kotlinx.coroutines.withContext

internal suspend fun StorageCacheImpl.getEntry(url: String): Entry? {
    val key = hash(url)
    val keyFilesMutex = mutex(key)
    keyFilesMutex.lock()
    try {
        val file = file(key)
        return if (file.exists()) {
            EntryImpl(
                    url = url,
                    lastModified = file.lastModified(),
                    headers = withContext(storageMetadata.dispatcher) { storageMetadata.getMetadata(key) }
            )
        } else {
            null
        }
    } finally {
        // Runs even when reading the metadata throws, so the key's mutex is released.
        keyFilesMutex.unlock()
    }
}
