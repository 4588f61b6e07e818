package subject.info

/**
 * Defaults to an empty map, so a no-argument instance holds no entries.
 */
data class VendorInfo(
    val infoMap: Map<String, String> = emptyMap()
)
