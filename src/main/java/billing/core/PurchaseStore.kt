package billing.core

import billing.cache.CachePool

/**
 * Persists a CachePool and runs suspend blocks, returning each block's result.
 */
interface PurchaseStore {
    fun store(cache: CachePool)

    suspend fun <T> runSuspend(block: suspend () -> T): T
}
