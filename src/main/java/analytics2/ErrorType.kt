package analytics2

/**
 * What failed in a persistence event: reading/writing the JSON, or the file itself. The name goes
 * into the event tag.
 */
enum class ErrorType {
    JSON_PARSE,
    FILE_ACCESS
}
