/*
 * Fixed hostname lists; ServiceDiscovery picks the global or China list by locale for its default
 * base url and static fallbacks.
 */
package app.discovery

/**
 * Hostname constants used for service discovery.
 */
object HostnameLists {
    val globalHostNames = listOf(
        "https://apps.studio.example",
        "https://apps2.studio.example"
    )

    val chinaHostNames = listOf("https://apps2.studio-cn.example")

    val defaultAasHostNames = listOf("https://aas-gapi.games-cn.example")
}
