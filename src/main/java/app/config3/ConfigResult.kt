package app.config3

/**
 * Loading and Empty are singletons; Failure is not a data class, so it compares by identity only.
 */
sealed class ConfigResult {
    class Failure(exception: Exception) : ConfigResult()
    object Loading : ConfigResult()
    object Empty : ConfigResult()
}
