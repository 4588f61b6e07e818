package resolver

import java.net.URI

/**
 * Resolves a creative's url against the news base url; an absolute url or a missing base leaves
 * the url as it is.
 */
class UrlResolver {
    fun resolve(url: String?, baseUrl: String?): String? =
        if (url == null || baseUrl.isNullOrEmpty()) url else URI(baseUrl).resolve(url).toString()
}
