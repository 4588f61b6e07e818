/*
 * Holds an optional publisher-provided id and home country, plus a debug flag with country and
 * region. Every field has a default.
 */
package subject.info

data class SubjectContext(
    val publisherProvidedId: String? = null,
    val homeCountry: String? = null,
    val debug: Boolean = false,
    val debugCountry: String? = null,
    val debugRegion: String? = null
)
