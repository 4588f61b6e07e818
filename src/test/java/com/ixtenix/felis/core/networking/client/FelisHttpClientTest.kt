/*
 * Exercises FelisHttpClientImpl with real caches: an in-memory cache, a disk StorageCacheImpl in a
 * cache-dir folder, a lifecycle holder held at RESUMED and a connectivity observer that reports a
 * network. Requests are Retrofit Calls wrapped in CallNetworkRequest against a MockWebServer, and
 * offMain runs them off the main thread while it pumps the main looper. The tests count server
 * requests to tell whether an answer came from the network, memory or disk, and whether a failed
 * status was retried.
 */
package com.ixtenix.felis.core.networking.client

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import app.signature.SignatureMagic
import cache.InMemoryCache
import cache.StorageCacheMetadata
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.cache.StorageCacheImpl
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.squareup.moshi.Moshi
import dagger.internal.DoubleCheck
import injection.MoshiJsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import android.os.Looper
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import lifecycle.LifecycleHolder
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.CacheOptions
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import java.io.File
import kotlin.time.Duration.Companion.minutes

@RunWith(RobolectricTestRunner::class)
class FelisHttpClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    /**
     * One folder for every client in a test, so a second client reads what the first stored on
     * disk; tearDown deletes it so no entry reaches the next test.
     */
    private val dir = File(context.cacheDir, "felis-http").apply { mkdirs() }

    interface Api {
        @GET("cfg")
        fun get(): Call<ResponseBody>
    }

    private object Params : CommonQueryParamsProvider {
        override fun getQueryParams(signature: SignatureMagic?, condition: String) = linkedMapOf<String, String>()
        override suspend fun collectCommonParams(signature: SignatureMagic?) = mapOf<String, String>()
        override suspend fun generateSignatureParams(signature: SignatureMagic, timestamp: Long) = mapOf<String, String>()
    }

    /**
     * createUnsafe skips the registry's main-thread checks; the state is set to RESUMED once and
     * never changes.
     */
    private val resumed = object : LifecycleHolder, LifecycleOwner {
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /**
     * A dynamic proxy: isNetworkAvailable answers true and every other method returns null.
     */
    private val online = java.lang.reflect.Proxy.newProxyInstance(
        ConnectivityObserver::class.java.classLoader, arrayOf(ConnectivityObserver::class.java)
    ) { _, m, _ -> if (m.name == "isNetworkAvailable") true else null } as ConnectivityObserver

    /**
     * Each call builds a new client with its own empty InMemoryCache and scope, but the shared
     * disk folder.
     */
    private fun client(): FelisHttpClient {
        val scope = CoroutineScope(Dispatchers.IO)
        val storage = StorageCacheImpl(dagger.Lazy { dir }, StorageCacheMetadata(Dispatchers.IO, javax.inject.Provider { dir }), scope)
        return FelisHttpClientImpl(
            MoshiJsonSerializer { Moshi.Builder().build() }, InMemoryCache(), storage, resumed, online, Params, Dispatchers.IO
        )
    }

    /**
     * A fresh Call per request, as a Retrofit Call can be executed only once.
     */
    private fun request() = CallNetworkRequest(
        Retrofit.Builder().baseUrl(server.url("/")).build().create(Api::class.java).get()
    )

    /** Runs the calls off the main thread while the main looper (used by awaitResumedOn) keeps turning. */
    private fun <T> offMain(block: suspend () -> T): T {
        // The block runs on IO; the loop idles the main looper every 5 ms until it finishes, then
        // await returns its value or rethrows its failure.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { job.await() }
    }

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    @Test
    fun cachedResponseIsServedFromMemoryThenFromDiskWithinMaxAge() = offMain {
        // max-age=60 matches CacheOptions(1.minutes), both sixty seconds.
        server.enqueue(MockResponse().setBody("""{"a":"1"}""").addHeader("Cache-Control", "max-age=60"))
        val client = client()
        val first = client.execute(request(), Map::class.java) { cacheOptions = CacheOptions(1.minutes) }
        val second = client.execute(request(), Map::class.java) { cacheOptions = CacheOptions(1.minutes) }
        assertEquals(mapOf("a" to "1"), first.data)
        assertEquals(first.data, second.data)
        assertFalse(second.expired)
        // One server request for two calls: the second answer came from the cache.
        assertEquals(1, server.requestCount)

        // A new client has an empty memory cache: the entry comes from disk, still fresh.
        val fromDisk = client().execute(request(), Map::class.java) { cacheOptions = CacheOptions(1.minutes, cacheOnly = true) }
        // With cacheOnly a miss could not reach the network, so the unchanged count of 1 proves a
        // disk hit.
        assertEquals(mapOf("a" to "1"), fromDisk.data)
        assertFalse(fromDisk.expired)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun retriesServerErrorsAnd429ButNotOtherClientErrors() = offMain {
        // With this config the sequence 500, 429, ok takes three requests and ends in ok.
        val retrying = RequestConfig(true, 3, false, null)
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(429))
        server.enqueue(MockResponse().setBody("ok"))
        val ok = client().execute(request(), String::class.java) { requestConfig = retrying }
        assertEquals("ok", ok.data)
        assertEquals(3, server.requestCount)

        // The 404 is requested once, bringing the count from 3 to 4, and surfaces as
        // HttpClientException wrapping NetworkRequest2.NetworkException.
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        try {
            client().execute(request(), String::class.java) { requestConfig = retrying }
            fail("404 must not be retried")
        } catch (e: FelisHttpClient.HttpClientException) {
            assertTrue(e.cause is NetworkRequest2.NetworkException)
        }
        assertEquals(4, server.requestCount)
    }
}
