/*
 * Abstracts a runnable request: execute returns ResponseData or throws NetworkException, and
 * buildUrl renders the request URL using common query parameters.
 */
package com.ixtenix.felis.core.networking.client

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import response.ResponseData

interface NetworkRequest2 {

    @Throws(NetworkException::class)
    suspend fun execute(): ResponseData

    fun buildUrl(commonQueryParamsProvider: CommonQueryParamsProvider): String

    open class NetworkException : Exception {
        /**
         * Set by the status-code constructor; the other two constructors leave it null.
         */
        var statusCode: Int? = null

        constructor(statusCode: Int, message: String) : super(message) {
            this.statusCode = statusCode
        }

        constructor(message: String, cause: Throwable? = null) : super(message, cause)

        constructor(cause: Throwable) : super(cause.message, cause)
    }
}
