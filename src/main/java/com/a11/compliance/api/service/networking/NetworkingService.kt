package com.a11.compliance.api.service.networking

import app.error.HttpMethod
import java.io.InputStream

/**
 * A service used by the compliance Networking layer to fetch data.
 */
interface NetworkingService {

    /**
     * Fetches data from the outside source with the specified [HttpMethod], [path] and other components as given.
     */
    suspend fun fetch(
        method: HttpMethod,
        path: String,
        body: String? = null,
        headers: Map<String, String> = emptyMap(),
        queryParams: Map<String, String> = emptyMap(),
        tag: String? = null
    ): InputStream
}
