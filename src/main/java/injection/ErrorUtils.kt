/*
 * Turns throwables into short log text and HTTP status codes. A wrapping network exception gives
 * way to its cause. HTTP, timeout and reset types get compact text, and anything else falls back
 * to the full stack trace. Status codes then drive client-error checks.
 */
package injection

import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import java.io.PrintWriter
import java.io.StringWriter
import java.net.SocketTimeoutException
import okhttp3.internal.http2.StreamResetException as x_2
import retrofit2.HttpException as l_2

fun Throwable?.stackTraceToString(): String {
    val sw = StringWriter()
    // A null receiver yields an empty string.
    this?.printStackTrace(PrintWriter(sw))
    return sw.toString()
}

fun Throwable.toErrorMessage(): String {
    var exception: Throwable? = this
    // Only one level is unwrapped, and only when a cause exists.
    if (exception is NetworkRequest2.NetworkException && exception.cause != null) {
        exception = exception.cause
    }

    return exception?.let {
        var message = when (it) {
            is l_2 -> {
                val code = it.code()
                val header = it.message()

                // Code 404 with message Not Found gives "HttpException 404 Not Found"; an empty
                // message leaves just the code.
                return@let "HttpException $code"
                    .let { message -> if (header.isNotEmpty()) "$message $header" else message }
            }
            is NetworkRequest2.NetworkException -> {
                "HttpException ${it.statusCode}"
                    .let { message ->
                        if (!it.message.isNullOrEmpty()) "$message ${it.message}" else message
                    }
            }
            is SocketTimeoutException -> "timeout"
            is x_2 -> "reset"
            else -> this.stackTraceToString()
        }
        message
    } ?: this.stackTraceToString()
}

fun Throwable.getHttpStatusCode(): Int? {
    return when (this) {
        is l_2 -> this.code()
        is FelisHttpClient.HttpClientException -> this.cause?.getHttpStatusCode()
        is NetworkRequest2.NetworkException -> this.statusCode
        else -> null
    }
}

fun Exception.isClientError(): Boolean {
    val statusCode = getHttpStatusCode()
    // 429 is excluded, so rate limiting is not a client error; 404 returns true, 500 false.
    return statusCode != null
            && statusCode != 429
            && statusCode in 400..499
}
