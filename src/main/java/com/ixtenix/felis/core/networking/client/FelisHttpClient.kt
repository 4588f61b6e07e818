/*
 * Declares the client contract. One execute decodes the response into the given class as a
 * FelisResponse, the other returns nothing, and both take an optional RequestOptionsBuilder block.
 */
package com.ixtenix.felis.core.networking.client

import response.FelisResponse
import response.RequestOptionsBuilder

interface FelisHttpClient {
    suspend fun <T : Any> execute(
        request: NetworkRequest2,
        clazz: Class<T>,
        configure: (RequestOptionsBuilder.() -> Unit)? = null
    ): FelisResponse<T>

    suspend fun execute(
        request: NetworkRequest2,
        configure: (RequestOptionsBuilder.() -> Unit)? = null
    )

    /**
     * Built from either a message or a cause.
     */
    class HttpClientException : Exception {
        constructor(message: String?) : super(message)
        constructor(cause: Throwable?) : super(cause)
    }
}
