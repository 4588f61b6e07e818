package reporting

/**
 * The kind of a typed event. The names follow Bugsnag's BreadcrumbType, which listeners map them
 * to by upper-casing.
 */
enum class EventType {
    Error,
    Log,
    Manual,
    Navigation,
    Process,
    Request,
    State,
    User
}

typealias ReportType = EventType

typealias ErrorSeverity = EventType

typealias EventSource = EventType
