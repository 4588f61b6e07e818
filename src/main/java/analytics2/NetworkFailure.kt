package analytics2

/**
 * Why a data update failed, as sent on the data-update-failed event.
 */
enum class NetworkFailure {
    OTHER,
    SERVER_ERROR,
    TIMEOUT;

    val value: String get() = name
}
