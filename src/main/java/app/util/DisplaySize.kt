package app.util

/**
 * data class for providing the display size (width and height in pixels)
 */
data class DisplaySize(
    val width: Int,
    val height: Int,
)
