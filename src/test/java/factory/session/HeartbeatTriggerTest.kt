package factory.session

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.discovery.EngineFactory
import app.module.CoroutineScopeProvider
import app.module.EmptyServiceListProvider
import app.module.EnvironmentInfoFactory
import app.module.InternalServiceProvider
import app.module.MoshiProvider
import app.module.NetworkExecutorFactory
import app.module.OkHttpClientProvider
import app.module.RetrofitProvider
import app.module.RetrofitServiceProvider
import app.signature.SignatureMagic
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import com.ixtenix.felis.core.session.Session
import dagger.internal.InstanceFactory
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import lifecycle.LifecycleHolder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import response.FelisResponse
import response.RequestOptionsBuilder
import start.fullStart
import start.laterRunOnline
import uid.UidRetriever

@RunWith(RobolectricTestRunner::class)
class HeartbeatTriggerTest {

    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name, args ?: emptyArray())
        } as T

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("heartbeat-test", Context.MODE_PRIVATE)
    private val server = MockWebServer().apply { start() }
    private val sessionListeners = mutableListOf<Session.SessionListener>()
    private var sessionId = 7L
    private val session = proxy<Session> { name, args ->
        when (name) {
            "getSessionId" -> sessionId
            "addListener" -> sessionListeners.add(args[0] as Session.SessionListener).let { }
            else -> throw UnsupportedOperationException(name)
        }
    }
    private val uidRetriever = proxy<UidRetriever> { name, _ -> if (name == "addListener") Unit else throw UnsupportedOperationException(name) }
    private val environmentInfo = proxy<app.device.EnvironmentInfo> { name, _ ->
        when (name) {
            "getUserAgentName" -> "felis-test"
            "getEncodedAdvertisingId" -> "ad-1"
            else -> throw UnsupportedOperationException(name)
        }
    }
    private val params = object : CommonQueryParamsProvider {
        override fun getQueryParams(signature: SignatureMagic?, condition: String) = linkedMapOf("aId" to "app")
        override suspend fun collectCommonParams(signature: SignatureMagic?) = getQueryParams(signature, "")
        override suspend fun generateSignatureParams(signature: SignatureMagic, timestamp: Long) =
            mapOf("s" to "signed-by-${signature.javaClass.simpleName}", "t" to timestamp.toString())
    }
    /** Runs the request once; the real client (cache and retries) is the analytics part's. */
    private val httpClient = object : FelisHttpClient {
        override suspend fun <T : Any> execute(request: NetworkRequest2, clazz: Class<T>, configure: (RequestOptionsBuilder.() -> Unit)?): FelisResponse<T> {
            request.execute()
            @Suppress("UNCHECKED_CAST")
            return FelisResponse(Unit as T)
        }
        override suspend fun execute(request: NetworkRequest2, configure: (RequestOptionsBuilder.() -> Unit)?) { request.execute() }
    }

    private val logged = CopyOnWriteArrayList<String>()
    private val uncaught = CopyOnWriteArrayList<Throwable>()
    private val log = object : Handler() {
        override fun publish(record: LogRecord) { logged += record.message }
        override fun flush() {}
        override fun close() {}
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        java.util.logging.Logger.getLogger("").apply { removeHandler(log); level = Level.INFO }
        Thread.setDefaultUncaughtExceptionHandler(null)
        server.shutdown()
    }

    /**
     * The program's start, which enables the heartbeat, with the backend (the local server) answering
     * the heartbeat with [answer]. Gives the heartbeat's result once logged.
     */
    private fun heartbeatAnswered(answer: MockResponse): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/rest/data/v3/heartbeat-event")) answer else MockResponse().setResponseCode(404)
        }
        java.util.logging.Logger.getLogger("").apply { addHandler(log); level = Level.FINE }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        System.setProperty("robolectric.createActivityContexts", "true")
        val app = ApplicationProvider.getApplicationContext<Application>()
        laterRunOnline(app, server)
        fullStart(app)
        val end = System.currentTimeMillis() + 10_000
        while (logged.none { it.startsWith("Calling heartbeat API: ") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf<Throwable>(), uncaught)
        return logged.first { it.startsWith("Calling heartbeat API: ") }
    }

    @Test
    fun aHeartbeatAnswered200Succeeds() = assertEquals("Calling heartbeat API: SUCCESS", heartbeatAnswered(MockResponse().setBody("{}")))

    @Test
    fun aHeartbeatAnswered404FailsAndTheProcessGoesOn() =
        assertEquals("Calling heartbeat API: FAILURE", heartbeatAnswered(MockResponse().setResponseCode(404)))

    private fun heartbeat(): HeartbeatTriggerImpl {
        prefs.edit().putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
        val holder = proxy<LifecycleHolder> { name, _ -> throw UnsupportedOperationException(name) }
        val discovery = EngineFactory(Provider { prefs }, InstanceFactory.create(context), Provider { holder })
        val environment = EnvironmentInfoFactory(Provider { environmentInfo })
        val okHttp = OkHttpClientProvider(
            Provider { NetworkExecutorFactory().get() }, environment,
            InternalServiceProvider { discovery.get() as app.discovery.HostnameSelector },
            Provider { params }, EmptyServiceListProvider(InstanceFactory.create(context)),
        )
        val config = proxy<com.ixtenix.felis.core.config.Config> { _, _ -> null }
        val compliance = proxy<com.ixtenix.compliance.api.Compliance> { name, _ -> throw UnsupportedOperationException(name) }
        val request = QueryParamsFactory(
            RetrofitServiceProvider(RetrofitProvider(okHttp, MoshiProvider())), Provider { config },
            Provider { compliance }, Provider { params }, environment, Provider { httpClient },
        )
        val repository = DataStoreFactory(Provider { prefs }, Provider { NetworkExecutorFactory().get() })
        val scope = CoroutineScopeProvider(Provider { NetworkExecutorFactory().get() })
        return SessionFactory(Provider { session }, Provider { uidRetriever }, request, repository, scope).get() as HeartbeatTriggerImpl
    }

    private fun awaitStored(id: Long) {
        val end = System.currentTimeMillis() + 5000
        while (prefs.getLong("HeartbeatRepository.lastSessionId", -1) != id && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(id, prefs.getLong("HeartbeatRepository.lastSessionId", -1))
    }

    @Test
    fun oneSignedHeartbeatPerSessionOnlyInForeground() {
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        val trigger = heartbeat()
        trigger.register()

        sessionListeners.single().onSessionEvent() // in the background: nothing is sent
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

        trigger.onForeground()
        val first = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", first.method)
        assertEquals("/rest/data/v3/heartbeat-event", first.requestUrl!!.encodedPath)
        assertEquals("ad-1", first.requestUrl!!.queryParameter("adId"))
        assertEquals("signed-by-HeartbeatSignatureMagic", first.requestUrl!!.queryParameter("s"))
        awaitStored(7)

        trigger.onSessionEvent() // same session: already sent
        trigger.onForeground()
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

        sessionId = 8
        trigger.onSessionEvent()
        assertEquals("/rest/data/v3/heartbeat-event", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.encodedPath)
        awaitStored(8)
        assertEquals(2, server.requestCount)
    }
}
