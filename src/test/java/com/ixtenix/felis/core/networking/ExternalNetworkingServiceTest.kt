/*
 * Drives ExternalNetworkingServiceImpl against a MockWebServer. Each test enqueues one response,
 * calls execute with method, path, body, headers, query and an optional user token, then inspects
 * the request the server recorded. The service gets its Retrofit NetworkApi and its query-params
 * provider through lambdas and runs on Dispatchers.IO, while runBlocking waits for the result.
 */
package com.ixtenix.felis.core.networking

import app.signature.SignatureMagic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import networking2.NetworkApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ExternalNetworkingServiceTest {
    /**
     * Started at construction so server.url can serve as the Retrofit base url; tearDown shuts it
     * down after each test.
     */
    private val server = MockWebServer().apply { start() }

    /** CommonQueryParamsProviderImpl needs EnvironmentInfo, which waits for the compliance API. */
    private object Params : CommonQueryParamsProvider {
        override fun getQueryParams(signature: SignatureMagic?, condition: String) = linkedMapOf<String, String>()
        override suspend fun collectCommonParams(signature: SignatureMagic?) = emptyMap<String, String>()
        /**
         * Signing puts the token into header s, so "token" yields "sig-token"; the header's
         * presence shows whether signing ran. The cast throws for any other SignatureMagic type.
         */
        override suspend fun generateSignatureParams(signature: SignatureMagic, timestamp: Long) =
            mapOf("s" to "sig-" + (signature as SignatureMagic.CustomSignatureMagic).signatureMagic)
    }

    /**
     * Both collaborators are passed as lambdas, so they are built only when the service calls
     * them.
     */
    private val client: NetworkingClient = ExternalNetworkingServiceImpl(
        { Retrofit.Builder().baseUrl(server.url("/")).build().create(NetworkApi::class.java) },
        { Params },
        Dispatchers.IO
    )

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun getSendsHeadersAndQueryAndReturnsTheBody() = runBlocking {
        server.enqueue(MockResponse().setBody("hello"))

        // Arguments: method, relative path, no body, headers, query map and no user token.
        val body = client.execute(NetworkingClient.HttpMethod.GET, "v1/data", null, mapOf("X-A" to "1"), mapOf("q" to "2"), null)

        assertEquals("hello", body.reader().readText())
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        // The query map ends up appended to the path.
        assertEquals("/v1/data?q=2", request.path)
        assertEquals("1", request.getHeader("X-A"))
        // Without a user token no signature header is added.
        assertNull(request.getHeader("s"))
    }

    @Test
    fun postWithUserTokenSignsTheHeadersAndSendsJson() = runBlocking {
        server.enqueue(MockResponse().setBody("{}"))

        // A JSON string body and a user token; the recorded request shows the body, its content
        // type and the signature header.
        client.execute(NetworkingClient.HttpMethod.POST, "v1/user", "{\"a\":1}", emptyMap(), emptyMap(), "token")

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("{\"a\":1}", request.body.readUtf8())
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
        assertEquals("sig-token", request.getHeader("s"))
    }

    @Test
    fun failedResponseThrowsItsCode() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(404))

        // runCatching keeps the exception; if nothing is thrown, or another type is, the cast
        // fails the test.
        val error = runCatching {
            client.execute(NetworkingClient.HttpMethod.GET, "missing", null, emptyMap(), emptyMap(), null)
        }.exceptionOrNull() as NetworkingClient.NetworkException

        assertEquals(404, error.code)
    }
}
