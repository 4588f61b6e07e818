/*
 * Signals a missing network when waiting for it is off; it carries no status code.
 */
package com.ixtenix.felis.core.networking.client

class NetworkUnavailableException : NetworkRequest2.NetworkException {
    constructor(message: String, cause: Throwable? = null) : super(message, cause)
}
