/*
 * Value holder for screen width, height, size category and density.
 */
package app.device

data class ScreenProperties(
        val width: Int,
        val height: Int,
        val sizeCategory: Int,
        val density: Int
)
