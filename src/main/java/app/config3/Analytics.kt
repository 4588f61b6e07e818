/*
 * Immutable analytics settings whose generated equality compares all three fields by value.
 */
package app.config3

data class Analytics(
    val isEventsBatchingEnabled: Boolean,
    val activeGroups: List<String>,
    val reportingId: String?
)
