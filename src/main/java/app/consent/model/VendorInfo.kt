/*
 * Wraps a string-to-string map that defaults to empty.
 */
package app.consent.model

data class VendorInfo(val infoMap: Map<String, String> = emptyMap())
