/*
 * Holds a transparency flag and four integer edges: left, top, right and bottom.
 */
package app.config3

data class ObstructionArea(
    val transparent: Boolean,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
