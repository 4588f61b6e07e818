/*
 * Tests host discovery and the HTTP client built on it against a local MockWebServer. A DNS that
 * resolves only the server's host makes every static host fail, so discovery falls through to the
 * local URL. That URL is then stored and read back through the same ServiceDiscovery. The first
 * test also builds the Retrofit game API from the module providers and checks that its calls reach
 * the discovered host with the common query params and headers. The second shows a 404 from the
 * first host ending discovery with nothing stored.
 */
package app.discovery

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import app.config3.ServiceUrls
import app.device.EnvironmentInfo
import app.module.EmptyServiceListProvider
import app.module.EnvironmentInfoFactory
import app.module.GameApiProvider
import app.module.InternalServiceProvider
import app.module.MoshiProvider
import app.module.NetworkExecutorFactory
import app.module.OkHttpClientProvider
import app.module.RetrofitProvider
import app.signature.SignatureMagic
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import dagger.internal.InstanceFactory
import java.lang.reflect.Proxy
import java.net.UnknownHostException
import javax.inject.Provider
import kotlin.concurrent.thread
import kotlinx.coroutines.test.runTest
import lifecycle.LifecycleHolder
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceDiscoveryTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A preferences file of this test's own, where discovery keeps the base URL it finds.
     */
    private val prefs = context.getSharedPreferences("discovery-test", Context.MODE_PRIVATE)
    private val server = MockWebServer().apply { start() }
    /**
     * The lifecycle getter throws, so any lifecycle use by discovery or the executor fails the
     * test.
     */
    private val holder = object : LifecycleHolder {
        override val lifecycle: Lifecycle get() = throw UnsupportedOperationException()
    }
    /**
     * Reports a network that is available, unmetered Wi-Fi without VPN. Adding or removing
     * listeners does nothing.
     */
    private val online = object : ConnectivityObserver {
        override fun isNetworkAvailable() = true
        override fun isVpnConnected() = false
        override fun isMetered() = false
        override fun getConnectionType() = ConnectivityObserver.ConnectionType.Wifi
        override fun addListener(listener: ConnectivityObserver.OnNetworkAvailableListener) = Unit
        override fun removeListener(listener: ConnectivityObserver.OnNetworkAvailableListener) = Unit
    }

    /** The placeholder hosts are not reachable from a test; only the local server resolves. */
    private val http = OkHttpClient.Builder().dns(object : Dns {
        // Any other hostname throws UnknownHostException before a connection is tried.
        override fun lookup(hostname: String) = hostname.let { host ->
        if (host == server.hostName) Dns.SYSTEM.lookup(host) else throw UnknownHostException(host)
    } }).build()

    /**
     * The result is cast because the tests call ServiceDiscovery members on it, such as
     * createExecutor and baseUrl.
     */
    private val discovery = EngineFactory(Provider { prefs }, InstanceFactory.create(context), Provider { holder })
        .get() as ServiceDiscovery

    @After
    fun tearDown() = server.shutdown()

    /** Runs off the main looper, as executeWithRetry demands, with the backoff delays skipped. */
    private fun <T> background(block: suspend () -> T): T {
        // The worker thread stores the outcome here; join makes it visible to the calling thread
        // before it is read.
        var result: Result<T>? = null
        // runTest runs the block on virtual time, so backoff delays pass at once. runCatching
        // carries any exception back, and getOrThrow rethrows it on the caller's thread.
        thread { runTest { result = runCatching { block() } } }.join()
        return result!!.getOrThrow()
    }

    /**
     * Requests baseUrl plus "/rest/probe". A non-2xx answer throws HttpException with that status
     * and an empty body; the second test expects it to come out as a NetworkException with the
     * same status code.
     */
    private fun fetch(baseUrl: String): String =
        http.newCall(Request.Builder().url("$baseUrl/rest/probe").build()).execute().use { response ->
            if (!response.isSuccessful) throw retrofit2.HttpException(
                retrofit2.Response.error<Any>(response.code, okhttp3.ResponseBody.Companion.create(null, ""))
            )
            // Only a successful response reaches this line; use closes the response once the body
            // string is read.
            response.body!!.string()
        }

    @Test
    fun discoveryStoresTheAnsweringHostAndTheClientSendsPlaceholderCallsThere() {
        val local = server.url("/").toString().trimEnd('/')
        server.enqueue(MockResponse().setBody("probe-ok"))
        val failures = mutableListOf<String>()
        // The local URL is the only entry in the first list, and the other four fields are null.
        val executor = discovery.createExecutor(ServiceUrls(listOf(local), null, null, null, null))

        val (baseUrl, body) = background {
            // The failure callback records the host on each failed try. The pair holds the base
            // URL that answered and the block's result.
            executor.tryWithBackoff(online, { _, host, _ -> failures += host }) { fetch(it) }
        }

        assertEquals(local, baseUrl)
        assertEquals("probe-ok", body)
        // two tries on each static host before the dynamic one answers
        assertEquals(HostnameLists.globalHostNames.flatMap { listOf(it, it) }, failures)
        assertEquals(local, discovery.baseUrl)

        // A dynamic proxy implements EnvironmentInfo with only getUserAgentName. Any other method
        // it is asked throws, naming that method.
        val environmentInfo = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EnvironmentInfo::class.java)) { _, m, _ ->
            if (m.name == "getUserAgentName") "felis-test/1.0" else throw UnsupportedOperationException(m.name)
        }
        val params = object : CommonQueryParamsProvider {
            // aId=app and p=android are the common params the client is expected to add to each
            // request.
            override fun getQueryParams(signature: SignatureMagic?, condition: String) = linkedMapOf("aId" to "app", "p" to "android")
            override suspend fun collectCommonParams(signature: SignatureMagic?) = getQueryParams(signature, "")
            override suspend fun generateSignatureParams(signature: SignatureMagic, timestamp: Long) = emptyMap<String, String>()
        }
        val client = OkHttpClientProvider(
            Provider { NetworkExecutorFactory().get() },
            EnvironmentInfoFactory(Provider { environmentInfo }),
            InternalServiceProvider(Provider { discovery }),
            Provider { params },
            EmptyServiceListProvider(InstanceFactory.create(context)),
        )
        val api = GameApiProvider(RetrofitProvider(client, MoshiProvider())).get()
        server.enqueue(MockResponse().setBody("{}"))

        // The call passes p=ios itself; the check below shows the client keeps it rather than
        // replacing it with the common p=android.
        val response = background { api.getFields("/rest/config/v1", emptyMap(), mapOf("p" to "ios")) }

        assertTrue(response.isSuccessful)
        // The first request the server saw is the discovery probe, so it is taken and discarded.
        server.takeRequest() // the discovery probe
        val request = server.takeRequest()
        assertEquals("/rest/config/v1", request.requestUrl!!.encodedPath)
        assertEquals("app", request.requestUrl!!.queryParameter("aId"))
        assertEquals("ios", request.requestUrl!!.queryParameter("p")) // a given parameter is kept
        assertEquals("felis-test/1.0", request.getHeader("User-Agent"))
        assertEquals("application/json", request.getHeader("Accept"))
    }

    @Test
    fun aClientErrorEndsDiscoveryWithoutTryingOtherHostsOrStoringOne() {
        val local = server.url("/").toString().trimEnd('/')
        server.enqueue(MockResponse().setResponseCode(404))
        // with the first host answering 404, the next hosts are never asked
        val executor = HostnamePriorityListExecutor(holder, listOf(local, "https://apps2.studio.example")) {
            prefs.edit().putString("unexpected", it).apply()
        }

        // runCatching catches the exception that background rethrows from the worker thread.
        val error = runCatching { background { executor.tryWithBackoff(online, null) { fetch(it) } } }.exceptionOrNull()

        assertEquals(404, (error as NetworkRequest2.NetworkException).statusCode)
        // The server saw one request in all: the 404 was neither retried nor followed by the
        // second host.
        assertEquals(1, server.requestCount)
        assertEquals(HostnameLists.globalHostNames[0], discovery.baseUrl) // nothing stored: the default
    }
}
