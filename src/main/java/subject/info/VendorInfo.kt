package subject.info

/**
 * Defaults to an empty map, so a no-argument instance holds no entries.
 */
data class VendorInfo(
    val infoMap: Map<String, String> = emptyMap()
) {
    /** A started SDK's checker states its entries; the stub's empty state is never ready. */
    val isReady get() = infoMap.isNotEmpty()
}
