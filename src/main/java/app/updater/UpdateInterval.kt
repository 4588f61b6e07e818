package app.updater

/**
 * The group an updater runs in: every FIRST updater finishes before the SECOND ones start.
 */
enum class UpdateInterval {
    FIRST,
    SECOND
}
