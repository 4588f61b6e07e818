package networking

import com.a11.compliance.api.service.networking.NetworkingService
import com.ixtenix.felis.core.networking.NetworkingClient
import app.error.CodedException
import com.ixtenix.felis.core.networking.NetworkingClient.HttpMethod
import java.io.InputStream

/**
 * Adapter class used for connecting the external Networking implemented by the adaptee.
 */
class ExternalNetworkingAdapter(
    val externalNetworkingService: NetworkingClient
) : NetworkingService {
    /**
     * Converts the [HttpMethod] into the networking client's method and sends a request.
     * A client error is rethrown as [CodedException].
     * @return [InputStream] the stream representing the response from the server.
     */
    override suspend fun fetch(
        method: HttpMethod,
        path: String,
        payload: String?,
        headers: Map<String, String>,
        query: Map<String, String>,
        authToken: String?
    ): InputStream = try {
        // A NetworkException from the client becomes a CodedException carrying the client's code.
        // Any other exception passes through unchanged.
        externalNetworkingService.execute(
            method = when (method) {
                // This `when` has no else branch, so a new HttpMethod value stops it compiling
                // until it is mapped here.
                HttpMethod.GET -> NetworkingClient.HttpMethod.GET
                HttpMethod.POST -> NetworkingClient.HttpMethod.POST
            },
            url = path,
            body = payload,
            headers = headers,
            queryItems = query,
            bearerToken = authToken
        )
    } catch (e: NetworkingClient.NetworkException) {
        // A null message becomes an empty string, so CodedException always gets a non-null
        // message.
        val message = e.message.orEmpty()
        throw CodedException(e.code, message)
    }
}
