/*
 * Returns true only if the string parses as a URL and converts to a URI.
 */
package app.url

import java.net.URL

fun String.isValidUrl(): Boolean {
    return runCatching {
        URL(this).toURI()
        true
    }.isSuccess
}
