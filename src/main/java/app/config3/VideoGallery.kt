/*
 * Wraps a single nullable URL string, so data class equality compares only that field.
 */
package app.config3

data class VideoGallery(
    val url: String?
)
