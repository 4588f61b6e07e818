/*
 * Declares a suspending key-value cache of strings whose entries expose size, modification time
 * and optional metadata, with the text fetched through Entry.read().
 */
package com.ixtenix.felis.core.networking.cache

interface StorageCache {
    suspend fun getEntry(key: String): Entry?
    suspend fun put(key: String, data: String, keep: Boolean = false, metadata: Map<String, String>? = null)
    suspend fun clear()

    interface Entry {
        val size: Long
        val lastModified: Long
        val metadata: Map<String, String>?

        suspend fun read(): String?
    }
}
