package response

/**
 * A successful response body with its Cache-Control max-age in milliseconds (0 when absent).
 */
data class ResponseData(val data: String?, val maxAge: Long)
