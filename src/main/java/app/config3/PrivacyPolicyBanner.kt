/*
 * Immutable banner record whose id, title and URL strings are all non-null.
 */
package app.config3

data class PrivacyPolicyBanner(
    val id: String,
    val title: String,
    val url: String
)
