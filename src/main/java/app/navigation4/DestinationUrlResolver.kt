/*
 * Builds a navigation URL for a destination. Deep links are returned unchanged; any other
 * destination starts from its URL string resource and has each parameter value substituted into
 * it.
 */
package app.navigation4

import android.content.Context
import android.net.Uri
import app.navigation.Destination
import java.nio.charset.StandardCharsets

class DestinationUrlResolver(val context: Context) {

    fun resolveUrl(destination: Destination): String {
        if (destination is Destination.DeepLink) return destination.deepLink

        val baseUrl = context.getString(destination.urlResId)
        var resolved = baseUrl

        // Each "{name}" placeholder in the URL is replaced with the encoded parameter value
        destination.params?.forEach { (paramName, paramValue) ->
            val placeholder = "{$paramName}"
            val encodedValue = Uri.encode(paramValue.toString(), StandardCharsets.UTF_8.name())
            // Replaces every occurrence of the placeholder, so params id=5 turn "a/{id}" into
            // "a/5". A placeholder with no matching parameter stays literal.
            resolved = resolved.replace(placeholder, encodedValue)
        }

        return resolved
    }
}
