/*
 * Tests remote config loading two ways: through the whole program started against a LocalBackend,
 * and through a RemoteConfigRepository wired by hand from its factory. The program tests count
 * requests to the config path. They show that a first start asks once, a later start with the
 * cached config asks nothing, and refresh asks again. The hand-wired test lists a failing host
 * before one that answers and checks the retries, the host the executor keeps and the error
 * events. The fake helper and MapStorageCache supply collaborators that need no real behaviour.
 */
package app.config2

import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import app.device.EnvironmentInfo
import app.discovery.HostnamePriorityListExecutor
import app.discovery.HostnameSelector
import app.module.MoshiProvider
import app.module.RetrofitProvider
import com.ixtenix.felis.core.config.RemoteConfigRepository
import com.ixtenix.felis.core.networking.cache.StorageCache
import config.RemoteConfigRepositoryFactory
import injection.MoshiJsonSerializer
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import lifecycle.LifecycleHolder
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.LocalBackend
import start.await
import start.startProgram
import uid.UidRetriever

/** An interface whose calls answer from [answers] by method name, else a zero value. */
inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T {
    val map = mapOf(*answers)
    // A JDK dynamic proxy, so T must be an interface; newProxyInstance rejects classes.
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        if (m.name in map) map[m.name] else when (m.returnType) {
            java.lang.Boolean.TYPE -> false
            java.lang.Long.TYPE -> 0L
            java.lang.Integer.TYPE -> 0
            List::class.java -> emptyList<Any>()
            Map::class.java -> emptyMap<Any, Any>()
            else -> null
        }
    } as T
}

/** The disk cache reduced to a map. */
class MapStorageCache : StorageCache {
    val map = mutableMapOf<String, String>()
    /**
     * A missing key gives null. lastModified is the time of this getEntry call, and size is the
     * string length.
     */
    override suspend fun getEntry(key: String) = map[key]?.let { data ->
        object : StorageCache.Entry {
            override val size = data.length.toLong()
            override val lastModified = System.currentTimeMillis()
            override val metadata: Map<String, String>? = null
            override suspend fun read() = data
        }
    }
    /**
     * keep and metadata are dropped, and a repeated key overwrites the earlier value.
     */
    override suspend fun put(key: String, data: String, keep: Boolean, metadata: Map<String, String>?) { map[key] = data }
    override suspend fun clear() = map.clear()
}

@RunWith(RobolectricTestRunner::class)
class RemoteConfigRepositoryTest {

    /**
     * The remote-config group listed here matches the prefix of the event that the first test
     * awaits.
     */
    private val backend = LocalBackend("""{"clientCountryCode":"SI","gts":5,"vGU":"https://v","activeEventGroups":["remote-config"]}""")
    private val server = MockWebServer()
    private val downHost = MockWebServer()
    private val analytics = RecordingAnalytics()
    private val storageCache = MapStorageCache()
    private val json = MoshiJsonSerializer { MoshiProvider().get() }
    private val storage = SharedPrefsRemoteConfigStorage(RuntimeEnvironment.getApplication(), json)
    private val env = fake<EnvironmentInfo>("getAppVersionCode" to 7L, "getInstallerPackageName" to "store", "getSdkVersion" to "30.4.0")
    /**
     * Written by the executor's callback with the host it picks.
     */
    private var selected: String? = null

    @After
    fun tearDown() {
        server.shutdown(); downHost.shutdown(); backend.server.shutdown()
    }

    /**
     * The base URL without its trailing slash, the form compared with the selected host and with
     * the event parameter.
     */
    private fun host(s: MockWebServer) = s.url("/").toString().trimEnd('/')

    /** Builds the repository through its factory, with [hosts] as the discovered host list. */
    private fun repository(vararg hosts: String): RemoteConfigRepository {
        val lifecycle = fake<LifecycleHolder>()
        val selector = object : HostnameSelector {
            override val baseUrl get() = hosts.first()
            override fun createExecutor(serviceUrls: app.config3.ServiceUrls?) =
                HostnamePriorityListExecutor(lifecycle, hosts.toList()) { selected = it }
            override fun clear() = Unit
        }
        // A real Retrofit API over a plain OkHttpClient, so requests do reach the MockWebServer
        // hosts.
        val api = RetrofitProvider({ OkHttpClient() }, { MoshiProvider().get() }).get().create(TalkingFriendsApi::class.java)
        val postBody = RemoteConfigPostBody(
            RuntimeEnvironment.getApplication(), env, fake<com.ixtenix.felis.core.config.Config>(),
            fake("isCountryCodeOverrideEnabled" to false),
            RemoteConfigInstalledApps(fake("getInstalledApps" to emptyList<Any>()), Dispatchers.IO), analytics,
            fake("getSubjectDataSource" to fake<com.ixtenix.compliance.api.data.SubjectDataSource>()), fake(), Dispatchers.IO
        )
        val queryParams = RemoteConfigQueryParams(fake(), env, fake("collectCommonParams" to mapOf("aI" to "app")), Dispatchers.IO)
        val connectivity = fake<com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver>("isNetworkAvailable" to true)
        val fetcher = RemoteConfigNetworkClient({ api }, { selector }, connectivity, { queryParams }, { postBody }, { analytics }, env, Dispatchers.IO)
        val cache = RemoteConfigCache(storageCache, storage, { env }, { selector })
        // The factory takes providers, so each dependency is passed as a lambda. The SupervisorJob
        // keeps one failing child from cancelling the scope.
        return RemoteConfigRepositoryFactory(
            { fetcher }, { cache }, { json }, { env }, { analytics }, { fake<UidRetriever>() }, { connectivity },
            { CoroutineScope(Dispatchers.Main + SupervisorJob()) }, { Dispatchers.Default }
        ).get()
    }

    private val configBody = """{"clientCountryCode":"SI","gts":5,"vGU":"https://v"}"""

    /**
     * Keeps only recorded request paths for the config endpoint, so other calls to the backend are
     * not counted.
     */
    private fun configRequests() = backend.requests.filter { it.startsWith("/rest/talkingFriends/v5?") }

    @Test
    fun theStartPostsForTheConfigAndTheProgramReadsIt() {
        startProgram(backend)
        val config = start.loadedConfig()
        runBlocking {
            // The three values in the backend's config body come back through the loaded config.
            assertEquals("SI", config.getGeneral()?.clientCountryCode)
            assertEquals(5L, config.getConfigVersion())
            assertEquals("https://v", config.getVideoGallery()?.url)
        }
        assertEquals(1, configRequests().size)
        // Waits for the success event whose p2 names the backend host.
        backend.event("remote-config/request-ok") { it.getString("p2") == host(backend.server) }
    }

    @Test
    fun aLaterRunWithTheCachedConfigFreshAsksNoneUntilARefreshIsAsked() {
        startProgram(backend)
        start.loadedConfig()
        // The next run finds the config it cached.
        startProgram(backend)
        val config = start.loadedConfig()
        runBlocking { assertEquals(5L, config.getConfigVersion()) }
        // Still one request: the second start used the cached config.
        assertEquals(1, configRequests().size)

        config.refresh(PendingRefreshReason.CountryChange)
        // await polls until a second config request is recorded and returns its path, whose query
        // carries the refresh reason.
        await("the refresh") { configRequests().getOrNull(1) }.let { assertTrue(it, it.contains("gRT=CountryChange")) }
    }

    @Test
    fun eachHostIsTriedTwiceBeforeTheNextAndTheAnsweringOneIsKept() {
        downHost.enqueue(MockResponse().setResponseCode(500))
        downHost.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody(configBody))
        val repo = repository(host(downHost), host(server))

        await("config") { repo.getStateFlow().value.takeIf { it == ConfigResult.Success } }

        // Two tries at the failing host, then the second host answers and is the one kept.
        assertEquals(2, downHost.requestCount)
        assertEquals(host(server), selected)
        // One error event per failed try.
        assertEquals(2, analytics.events.count { it.eventId == "request-download-error" })
    }
}
