/*
 * Stores string values as files named by the hash of their key, keeps their metadata in
 * StorageCacheMetadata under the same hash, and evicts old entries once the total size reaches
 * maxSize. Each key hash has its own Mutex that serializes lookups, writes and reads for that key.
 * cleanupMutex guards the shared insertion-ordered name set and the running size total. A put
 * writes a temp file, renames it into place, updates that accounting, then starts eviction in the
 * background on scope.
 */
package com.ixtenix.felis.core.networking.cache

import app.lazy.LogUtils.logger
import cache.StorageCacheMetadata
import app.util.HashUtil
import app.util.withExclusiveLock
import app.util.withSharedLock
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import dagger.Lazy

internal class StorageCacheImpl(
    internal val dir: Lazy<File>,
    private val storageMetadata: StorageCacheMetadata,
    private val scope: CoroutineScope,
    // 20 MB
    private val maxSize: Long = 20L * 1024 * 1024
) : StorageCache {
    /**
     * Per-key-hash locks handed out by mutex(); it is only touched inside synchronized(this)
     * because HashMap is not thread-safe.
     */
    private val mutexes = HashMap<String, Mutex>()
    /**
     * File names (key hashes) in insertion order; put removes and re-adds a name, so recently
     * written entries sit at the end and eviction starts from the front.
     */
    private val lruMap by lazy { LinkedHashSet<String>() }
    /**
     * Sum of the lengths of the files listed in lruMap, changed in this class only under
     * cleanupMutex.
     */
    internal var currentSize = 0L
    /**
     * Guards lruMap and currentSize; Mutex is not reentrant, so code holding it must not call
     * removeFile.
     */
    private val cleanupMutex = Mutex()

    override suspend fun getEntry(key: String): StorageCache.Entry? =
        withContext(scope.coroutineContext) {
            val keyHash = hash(key)
            val cacheMutex = mutex(keyHash)

            cacheMutex.withLock {
                val file = file(keyHash)
                if (!file.exists()) {
                    return@withContext null
                }
                EntryImpl(key, file.length(), getMetadata(keyHash), file.lastModified())
            }
        }

    override suspend fun put(key: String, data: String, keep: Boolean, metadata: Map<String, String>?) {
        withContext<Unit>(scope.coroutineContext) {
            val keyHash = hash(key)
            val cacheMutex = mutex(keyHash)

            cacheMutex.withLock {
                // The value appears under the real file name only through renameTo, after it has
                // been written completely.
                val tempFile = tempFile(keyHash)
                tempFile.outputStream().withExclusiveLock {
                    it.write(data.toByteArray())
                }

                val fileForKey = file(keyHash)
                // The old file's length is subtracted before the rename replaces it, and removing
                // then re-adding the name moves it to the end of the insertion order.
                cleanupMutex.withLock {
                    if (lruMap.remove(fileForKey.name)) {
                        currentSize -= fileForKey.length()
                    }
                }

                // Metadata is saved before the rename and removed again if the rename fails, so a
                // failed put leaves no metadata for that hash.
                saveMetadata(keyHash, keep, metadata)

                if (tempFile.renameTo(fileForKey)) {
                    cleanupMutex.withLock {
                        lruMap.add(fileForKey.name)
                        currentSize += fileForKey.length()
                    }
                } else {
                    removeMetadata(keyHash)
                    throw IOException("Renaming temp file failed")
                }
            }

            // Eviction runs after the key lock is released, in its own coroutine; runCatching
            // drops its errors so put does not fail because of cleanup.
            scope.launch {
                runCatching { removeStaleCache() }
            }
        }
    }

    override suspend fun clear() {
        withContext(scope.coroutineContext) {
            val directory = dir.get()
            cleanupMutex.withLock {
                // Metadata is removed for each name in the directory before deletion; the
                // directory is then recreated empty and the accounting reset.
                directory.listFiles()?.forEach { removeMetadata(it.name) }
                directory.deleteRecursively()
                directory.mkdirs()
                lruMap.clear()
                currentSize = 0L
            }
        }
    }

    private fun hash(key: String): String = HashUtil.hash(key)

    /**
     * synchronized makes getOrPut atomic, so two callers with the same hash get the same Mutex.
     */
    private fun mutex(keyHash: String): Mutex = synchronized(this) {
        mutexes.getOrPut(keyHash) { Mutex() }
    }

    private fun file(keyHash: String) = File(dir.get(), keyHash)

    private fun tempFile(keyHash: String) = File(dir.get(), keyHash + ".temp")

    private suspend fun saveMetadata(key: String, keep: Boolean, metadata: Map<String, String>?) {
        // With keep, the caller's map is copied and a "keep" entry added, which removeStaleCache
        // checks to skip the entry; without it the map is saved as given, possibly null.
        val metadataMap = if (keep) {
            HashMap<String, String>().apply {
                metadata?.let { putAll(it) }
                put("keep", "true")
            }
        } else {
            metadata
        }
        storageMetadata.save(key, metadataMap?.toMutableMap())
    }

    private suspend fun getMetadata(key: String): Map<String, String>? {
        return storageMetadata.get(key)
    }

    private suspend fun removeMetadata(key: String) {
        storageMetadata.remove(key)
    }

    private suspend fun removeFile(key: String) {
        withContext(scope.coroutineContext) {
            val staleCacheFile = File(dir.get(), key)
            // Length is read before delete, because a deleted file reports 0; if delete fails the
            // entry stays listed and counted.
            val deletedSize = staleCacheFile.length()
            if (!staleCacheFile.delete()) {
                logger().warn("delete() failed for ${staleCacheFile.absolutePath}")
            } else {
                // The evicted entry leaves the size, the LRU order and the metadata too.
                cleanupMutex.withLock { lruMap.remove(key); currentSize -= deletedSize }
                removeMetadata(key)
            }
        }
    }

    // Evicts entries in insertion order, skipping those marked "keep", until the cache fits into maxSize
    private suspend fun removeStaleCache() {
        val keysToRemove = ArrayList<String>()
        // Keys are only collected under cleanupMutex; deletion happens after release because
        // removeFile takes the same lock.
        cleanupMutex.withLock {
            if (currentSize < maxSize) {
                return
            }

            // Example: maxSize 20 MB, currentSize 23 MB, oldest entries 2 MB marked keep, then 2
            // MB and 2 MB: the first is skipped, the second lowers the projection to 21 MB, the
            // third to 19 MB, and the loop stops.
            var deductedSizeDiff = currentSize

            val iterator = lruMap.iterator()
            while (deductedSizeDiff > maxSize && iterator.hasNext()) {
                val key = iterator.next()
                val keyMetadata = getMetadata(key)
                if (keyMetadata != null && keyMetadata.containsKey("keep")) {
                    continue
                }
                keysToRemove.add(key)
                deductedSizeDiff -= File(dir.get(), key).length()
            }
        }

        for (key in keysToRemove) {
            logger().debug("Cache (" + currentSize + ") exceeding max size. Removing " + key)
            removeFile(key)
        }
    }

    inner class EntryImpl(private val key: String, override val size: Long, override val metadata: Map<String, String>?, override val lastModified: Long) :
        StorageCache.Entry {
        /**
         * The hash and lock are taken again on each read; if the file was evicted or cleared since
         * getEntry, null is returned, and a replaced file yields its new text.
         */
        override suspend fun read(): String? = withContext(scope.coroutineContext) {
            val keyHash = hash(key)
            val cacheMutex = mutex(keyHash)

            cacheMutex.withLock {
                val file = file(keyHash)
                if (!file.exists()) {
                    return@withContext null
                }

                file.inputStream().withSharedLock {
                    it.reader().readText()
                }
            }
        }
    }
}
