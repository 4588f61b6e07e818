/*
 * Runs HTTP requests and turns their bodies into typed results, with a cache in memory and a cache
 * in storage keyed by the full request URL. A typed request first checks the memory cache without
 * any lock. It then moves to the network dispatcher, takes a per-URL mutex, checks both caches
 * again, and only then goes to the network through executeWithRetry. A good response is saved to
 * both caches. Network and parsing failures come back out as HttpClientException. The untyped
 * overload skips caching but takes the same per-URL lock.
 */
package com.ixtenix.felis.core.networking.client

import app.lazy.LogUtils
import cache.StorageCache2
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.cache.StorageCache
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import injection.JsonSerializer
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lifecycle.LifecycleHolder
import com.ixtenix.felis.core.networking.client.FelisHttpClient.HttpClientException
import response.FelisResponse
import response.RequestOptionsBuilder as RequestConfigBuilder

internal class FelisHttpClientImpl(
    private val jsonParser: JsonSerializer,
    private val memoryCache: StorageCache2,
    private val storageCache: StorageCache,
    private val applicationState: LifecycleHolder,
    private val connectivityObserver: ConnectivityObserver,
    private val commonQueryParamsProvider: CommonQueryParamsProvider,
    private val networkDispatcher: CoroutineDispatcher,
    ) : FelisHttpClient {
    /**
     * Holds one Mutex per URL key so that requests for the same URL run one at a time. Entries are
     * added by getMutex and never removed here.
     */
    private val mutexes = HashMap<String, Mutex>()

    override suspend fun <T : Any> execute(
        request: NetworkRequest2,
        responseType: Class<T>,
        configure: ((RequestConfigBuilder.() -> Unit)?)
    ): FelisResponse<T> {
        // The key includes the common query parameters, so requests that differ only in those get
        // separate cache entries and separate locks.
        val key = request.buildUrl(commonQueryParamsProvider)
        val requestConfig = RequestConfigBuilder()
        configure?.let {
            requestConfig.it()
        }

        val config = requestConfig
        val cacheOptions = config.cacheOptions
        if (cacheOptions.enabled) {
            // Fast path before any dispatcher switch or locking. With cacheOnly set, even an
            // expired memory entry is returned.
            getFromMemoryCache<T>(key, cacheOptions.cacheOnly)?.let { return it }
        }
        return withContext(networkDispatcher) {
            val mutex = getMutex(key)
            mutex.withLock {
                // Checked again under the lock: if another caller for the same URL fetched and
                // saved while this one waited, its result is reused instead of making a second
                // network call.
                if (cacheOptions.enabled) {
                    getCache(key, responseType, cacheOptions.cacheOnly)?.let { return@withContext it }
                }
                // Reached only when neither cache gave an entry, so a cache-only request fails
                // here rather than touching the network.
                if (cacheOptions.cacheOnly) {
                    throw HttpClientException("cache does not exist")
                }
                try {
                    val networkResponse = executeWithRetry(
                        request,
                        applicationState,
                        connectivityObserver,
                        config.requestConfig,
                        false,
                    )
                    val data = networkResponse.data
                    require(data != null) { "Data is null" }
                    // A String result is the raw body, with no JSON parsing.
                    val response = if (responseType == String::class.java) {
                        data as T
                    } else {
                        jsonParser.fromJson(responseType, data) ?: throw NetworkRequest2.NetworkException("Data can not be parsed")
                    }
                    if (cacheOptions.enabled) {
                        // Both the raw text and the parsed object are stored: storage keeps the
                        // text, memory keeps the object.
                        saveCache(key, data, response, false, networkResponse.maxAge)
                    }
                    FelisResponse(response)
                } catch (e: NetworkRequest2.NetworkException) {
                    onTaskError(e, config, key, responseType)
                } catch (e: JsonSerializer.SerializationException) {
                    onTaskError(e, config, key, responseType)
                }
            }
        }
    }

    override suspend fun execute(
        request: NetworkRequest2,
        configure: ((RequestConfigBuilder.() -> Unit)?)
    ) {
        val requestConfig = RequestConfigBuilder()
        configure?.let {
            requestConfig.it()
        }
        val config = requestConfig
        // Fails with IllegalStateException if caching was turned on, because there is no result to
        // store.
        check(!config.cacheOptions.enabled) {"Cache is not supported for requests without response"}
        return withContext(networkDispatcher) {
            // Uses the same lock as the typed overload, so both kinds of request to one URL are
            // serialized.
            val mutex = getMutex(request.buildUrl(commonQueryParamsProvider))
            mutex.withLock {
                executeWithRetry(
                    request,
                    applicationState,
                    connectivityObserver,
                    config.requestConfig,
                    false,
                )
            }
        }
    }

    private fun <T> getFromMemoryCache(key: String, requiredCache: Boolean): FelisResponse<T>? {
        val memoryCache = memoryCache.get<Any>(key)
        return if (memoryCache != null) {
            // "mA" holds the entry's max age in milliseconds
            val expired = memoryCache.metadata?.get("mA")?.toLong()?.let {
                // For example, an entry created at 1000 with "mA" = "500" counts as expired from
                // 1500 on. With no metadata or no "mA", it always counts as expired.
                System.currentTimeMillis() >= memoryCache.createdTime + it
            } ?: true

            if (requiredCache || !expired) {
                // The expired flag travels with the data, so cache-only callers can tell that the
                // result is stale.
                FelisResponse(memoryCache.data as T, expired)
            } else {
                null
            }
        } else {
            null
        }
    }

    private suspend fun <T> getStorageCache(key: String, responseType: Class<T>, requiredCache: Boolean): FelisResponse<T>? {
        val storageCache = storageCache.getEntry(key)
        return if (storageCache != null) {
            val created = storageCache.lastModified
            val expired = storageCache.metadata?.get("mA")?.toLong()?.let {
                System.currentTimeMillis() >= created + it
            } ?: true
            if (requiredCache || !expired) {
                // An unreadable or unparsable entry is treated as a cache miss.
                val data = storageCache.read() ?: return null
                val response = jsonParser.fromJson(responseType, data) ?: return null
                // Copies the entry into memory with the storage entry's lastModified as its
                // creation time, so its expiry stays the same in both caches.
                this.memoryCache.put(key, StorageCache2.Entry(response, created, storageCache.metadata))
                FelisResponse(response, expired)
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun getMutex(key: String): Mutex {
        // The map is a plain HashMap reached from dispatcher threads, so access is synchronized on
        // the client.
        synchronized(this@FelisHttpClientImpl) {
            return mutexes.getOrPut(key) { Mutex() }
        }
    }

    private suspend fun <T> getCache(
        key: String,
        responseType: Class<T>,
        requiredCache: Boolean,
    ): FelisResponse<T>? {
        getFromMemoryCache<T>(key, requiredCache)?.let { return it }
        // Storage I/O, security and parsing failures become null, which is a cache miss. Any other
        // exception is rethrown.
        return runCatching {
            getStorageCache(key, responseType, requiredCache)
        }.onFailure {
            if (it is IOException || it is SecurityException || it is JsonSerializer.SerializationException) {
                LogUtils.getLogger()
            } else {
                throw it
            }
        }.getOrNull()
    }

    private suspend fun saveCache(
        key: String,
        data: String,
        value: Any,
        requiredCache: Boolean,
        maxAge: Long?,
    ) {
        // A maxAge of 60000 becomes {"mA": "60000"}. A null maxAge stores no metadata, so the
        // entry counts as expired on every later read.
        val metadata = maxAge?.let { mapOf("mA" to it.toString()) }
        memoryCache.put(key, StorageCache2.Entry(value, System.currentTimeMillis(), metadata))
        // The memory entry is already written, so a failed storage write still leaves the response
        // cached in memory.
        runCatching {
            storageCache.put(key, data, requiredCache, metadata)
        }.onFailure {
            if (it is IOException || it is SecurityException) {
                LogUtils.getLogger()
            } else {
                throw it
            }
        }
    }

   /**
    * Always throws, wrapping the cause in HttpClientException, so execute never returns a value
    * from here.
    */
   private suspend fun <T> onTaskError(e: Exception, config: RequestConfigBuilder, key: String, responseType: Class<T>, ): FelisResponse<T> {
        throw HttpClientException(e)
    }
}
