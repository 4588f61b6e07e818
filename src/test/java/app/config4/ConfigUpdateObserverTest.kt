package app.config4

import app.config2.ConfigImpl
import app.config2.HeldConfigRepository
import app.config2.RecordingAnalytics
import app.config2.fake
import app.config2.parseConfig
import app.config3.ConfigResult
import app.module.MoshiProvider
import app.module.RetrofitProvider
import injection.MoshiJsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import networking2.NetworkApi
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateObserverTest {

    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun eachNewConfigTimesEveryTestUrlAndLogsTheConnectivityEvent() {
        server.enqueue(MockResponse().setBody("ok"))
        server.enqueue(MockResponse().setResponseCode(404))
        val ok = server.url("/ok").toString()
        val missing = server.url("/missing").toString()
        val config = ConfigImpl(
            HeldConfigRepository(parseConfig("""{"gts":5,"vGU":"v","cT":{"us":["$ok","not a url","$missing"]}}""")),
            CoroutineScope(Dispatchers.Main)
        )
        val analytics = RecordingAnalytics()
        val api = RetrofitProvider({ OkHttpClient() }, { MoshiProvider().get() }).get().create(NetworkApi::class.java)
        val observer = ConfigUpdateObserver(
            config, analytics, MoshiJsonSerializer { MoshiProvider().get() },
            fake("isNetworkAvailable" to true), { api }, { CoroutineScope(Dispatchers.IO) }
        )

        observer.onChanged(ConfigResult.Empty)
        observer.onChanged(ConfigResult.Success)

        val until = System.currentTimeMillis() + 10_000
        while (analytics.events.size < 2 && System.currentTimeMillis() < until) Thread.sleep(10)
        assertEquals(listOf("connectivity", "connectivity"), analytics.events.map { it.groupId })
        assertTrue(analytics.events[0].data!!.contains("\"u\":\"$ok\",\"r\":\"OK\""))
        assertTrue(analytics.events[1].data!!.contains("\"r\":\"HttpException 404"))
        assertEquals(2, server.requestCount)
    }
}
