/*
 * Encodes a map as a URL query string; null values become the text null.
 */
package felis.component

import android.net.Uri

fun Map<String, Any?>.encodeQuery(): String = Uri.Builder().apply {
    for (key in keys) {
        appendQueryParameter(key, get(key).toString())
    }
}.build().encodedQuery ?: ""
