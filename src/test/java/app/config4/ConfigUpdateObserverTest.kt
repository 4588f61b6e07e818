/*
 * Starts the program with a config whose connectivity test list holds a reachable URL, a malformed
 * string and a URL answered with 404. It then waits for a connectivity event for each real URL,
 * one with an OK result and one with the HTTP error.
 */
package app.config4

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.LocalBackend
import start.startProgram

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateObserverTest {

    /**
     * MockWebServer answers in request order, not by path, so the test relies on the /ok URL being
     * requested first.
     */
    private val probe = MockWebServer().apply {
        enqueue(MockResponse().setBody("ok"))
        enqueue(MockResponse().setResponseCode(404))
        start()
    }
    private val ok = probe.url("/ok").toString()
    private val backend = LocalBackend(
        """{"gts":5,"activeEventGroups":["connectivity"],"cT":{"us":["$ok","not a url","${probe.url("/missing")}"]}}"""
    )

    @After
    fun tearDown() {
        probe.shutdown(); backend.server.shutdown()
    }

    @Test
    fun theLoadedConfigTimesEveryTestUrlAndLogsTheConnectivityEvent() {
        startProgram(backend)
        backend.event("connectivity/connectivity") { "\"u\":\"$ok\",\"r\":\"OK\"" in it.getString("data") }
        backend.event("connectivity/connectivity") { "\"r\":\"HttpException 404" in it.getString("data") }
        // The malformed entry sends no request.
        assertEquals(2, probe.requestCount)
    }
}
