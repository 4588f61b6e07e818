/*
 * Wraps a list of URL strings for the connectivity test section.
 */
package app.config3

data class ConnectivityTest(
    val urls: List<String>
)
