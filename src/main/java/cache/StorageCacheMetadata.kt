/*
 * Keeps cache keys mapped to string-to-string metadata maps, persisted in one binary file in the
 * directory from dir. The map is read lazily on first use; get, remove and save each switch to the
 * dispatcher and hold the mutex, and remove and save rewrite the whole file through persist after
 * changing the map. The file holds a short version 1, the key count, then for each key its entry
 * count and UTF name/value pairs.
 */
package cache

import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

internal class StorageCacheMetadata(
    private val dispatcher: CoroutineDispatcher,
    internal val dir: Provider<File>
) {
    private val mutex = Mutex()
    /**
     * If the file is missing or its version is not 1, the map starts empty instead of failing.
     */
    private val data: ConcurrentHashMap<String, MutableMap<String, String>> by lazy {
        val temp = ConcurrentHashMap<String, MutableMap<String, String>>()
        val file = dir.get().resolve("StorageCacheMetadata")
        if (file.exists()) {
            DataInputStream(BufferedInputStream(FileInputStream(file))).use {
                with(it) {
                    val version = readShort()
                    if (version == 1.toShort()) {
                        repeat(readInt()) {
                            val key = readUTF()
                            repeat(readInt()) {
                                // A key is only created when it has at least one entry, so a key
                                // saved with an empty map is written with count 0 and comes back
                                // absent after reload.
                                temp.getOrPut(key) { mutableMapOf() }[readUTF()] = readUTF()
                            }
                        }
                    }
                }
            }
        }
        temp
    }

    suspend fun get(key: String) = withContext(dispatcher) {
        mutex.withLock { data[key] }
    }

    suspend fun remove(key: String) = withContext(dispatcher) {
        mutex.withLock {
            data -= key
            persist()
        }
    }

    // Writes to a temporary file first and then renames it over the metadata file.
    private fun persist() {
        DataOutputStream(BufferedOutputStream(FileOutputStream(dir.get().resolve("StorageCacheMetadata.temp")))).use {
            with(it) {
                writeShort(1)
                writeInt(data.size)
                for ((k, v) in data) {
                    writeUTF(k)
                    writeInt(v.size)
                    for ((k1, v1) in v) {
                        writeUTF(k1)
                        writeUTF(v1)
                    }
                }
            }
        }
        // renameTo reports failure by returning false rather than throwing, so it is turned into
        // an IOException here; by then the in-memory map already holds the change.
        if (!dir.get().resolve("StorageCacheMetadata.temp").renameTo(dir.get().resolve("StorageCacheMetadata"))) {
            throw IOException("Renaming temp file failed")
        }
    }

    suspend fun save(key: String, values: MutableMap<String, String>?) = withContext(dispatcher) {
        mutex.withLock {
            // Saving null for an absent key changes nothing and skips the file write, while null
            // for a present key deletes it.
            if (values == null && !data.containsKey(key)) return@withLock
            if (values != null) data[key] = values
            else data -= key
            persist()
        }
    }

    companion object
}
