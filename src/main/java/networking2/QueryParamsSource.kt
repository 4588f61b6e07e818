package networking2

/**
 * Implementations return an ordered map, so parameters keep a stable order when serialized.
 */
interface QueryParamsSource {
    /**
     * Creates and returns an ordered Map with query params.
     *
     * @return An ordered Map of query parameters and their values.
     */
    fun getParams(): LinkedHashMap<String, Any?>
}
