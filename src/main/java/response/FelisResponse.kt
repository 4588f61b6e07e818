package response

/**
 * A parsed response; expired is true when it was read from a cache entry older than its max age.
 */
class FelisResponse<T>(val data: T, val expired: Boolean = false)
