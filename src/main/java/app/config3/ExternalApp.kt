/*
 * Identifies an external app only by its package name string.
 */
package app.config3

data class ExternalApp(
    val packageName: String
)
