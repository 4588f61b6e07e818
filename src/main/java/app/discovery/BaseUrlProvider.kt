package app.discovery

/**
 * A read-only view. Implementations decide how the url is stored and chosen.
 */
interface BaseUrlProvider {
    /**
     * Returns the stored base url or, if none is stored, the best matching hostname for the
     * application's locale.
     */
    val baseUrl: String
}
