package analytics2

/**
 * Where an updater took its data from: fetched from the backend or the copy bundled with the app.
 */
enum class UpdateResult {
    REMOTE,
    LOCAL
}
