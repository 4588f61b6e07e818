package com.a11.compliance.api.service.networking

import com.ixtenix.felis.core.networking.NetworkingClient.HttpMethod
import java.io.InputStream

/**
 * A service used by the compliance Networking layer to fetch data.
 */
interface NetworkingService {

    /**
     * Fetches data from the outside source with the specified [HttpMethod], [url] and other components as given.
     */
    suspend fun fetch(
        httpMethod: HttpMethod,
        url: String,
        raw: String? = null,
        headers: Map<String, String> = emptyMap(),
        queryParams: Map<String, String> = emptyMap(),
        appId: String? = null
    ): InputStream
}
