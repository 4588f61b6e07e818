/*
 * Value type with a default for every field, so SubjectContext() needs no arguments.
 */
package app.consent.model

data class SubjectContext(
    val publisherProvidedId: String? = null,
    val homeCountry: String? = null,
    val debug: Boolean = false,
    val debugCountry: String? = null,
    val debugRegion: String? = null
)
