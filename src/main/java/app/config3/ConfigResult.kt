package app.config3

/**
 * Success and Empty are singletons; Failure is not a data class, so it compares by identity only.
 */
sealed class ConfigResult {
    class Failure(exception: Exception) : ConfigResult()
    object Success : ConfigResult()
    object Empty : ConfigResult()
}
