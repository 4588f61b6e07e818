/*
 * Holds pixel insets for the left, top, right and bottom display edges, as built by
 * cutoutInsetsOf.
 */
package app.display

data class CutoutInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
