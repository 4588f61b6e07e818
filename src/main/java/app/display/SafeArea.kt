/*
 * Works out the safe inset for each display edge from a list of obstruction rectangles. For each
 * edge, a rule maps every rectangle to an inset, or to -1 when the rectangle does not touch that
 * edge, and the first non-negative value is used, with 0 as the default. A rectangle in a corner
 * counts for top or bottom when the orientation is reversed, and for left or right otherwise.
 */
package app.display

import app.config3.ObstructionArea
import app.obstructions.DisplayObstructions
import app.util.DisplaySize
import app.orientation.DisplayEdge

private fun List<ObstructionArea>.firstSafeArea(
    displaySize: DisplaySize,
    orientation: DisplayEdge,
    selector: (size: DisplaySize, orientation: DisplayEdge, obstructionArea: ObstructionArea) -> Int,
): Int {
    // Example: the values [-1, 0, 80] give 0, because 0 is already non-negative. An empty list, or
    // a list of only -1, also gives 0.
    return map { selector(displaySize, orientation, it) }
        .firstOrNull { it >= 0 } ?: 0
}

/**
 * Each edge scans the whole list on its own, so different rectangles may supply different edges.
 */
fun List<ObstructionArea>.safeAreasFor(displaySize: DisplaySize, orientation: DisplayEdge) =
    DisplayObstructions.SafeArea(
        top = firstSafeArea(displaySize, orientation, ::getTopSafeArea),
        bottom = firstSafeArea(displaySize, orientation, ::getBottomSafeArea),
        left = firstSafeArea(displaySize, orientation, ::getLeftSafeArea),
        right = firstSafeArea(displaySize, orientation, ::getRightSafeArea),
    )

private fun getTopSafeArea(
    displaySize: DisplaySize,
    orientation: DisplayEdge,
    obstructionArea: ObstructionArea,
) = when {
    // Example on a 1080x2400 display, not reversed: left 400, top 0, right 680, bottom 90 gives a
    // top inset of 90. With left 0 instead, it gives 0, and getLeftSafeArea reports 680.
    obstructionArea.top != 0 -> -1
    obstructionArea.left == 0 -> if (orientation.isReversed()) obstructionArea.bottom else 0
    obstructionArea.right == displaySize.width -> if (orientation.isReversed()) obstructionArea.bottom else 0
    else -> obstructionArea.bottom
}

private fun getBottomSafeArea(
    displaySize: DisplaySize,
    orientation: DisplayEdge,
    obstructionArea: ObstructionArea,
) = when {
    // The inset is the rectangle's height, because the rectangle rests on the bottom edge.
    obstructionArea.bottom != displaySize.height -> -1
    obstructionArea.left == 0 -> if (orientation.isReversed()) obstructionArea.bottom - obstructionArea.top else 0
    obstructionArea.right == displaySize.width -> if (orientation.isReversed()) obstructionArea.bottom - obstructionArea.top else 0
    else -> obstructionArea.bottom - obstructionArea.top
}

private fun getLeftSafeArea(
    displaySize: DisplaySize,
    orientation: DisplayEdge,
    obstructionArea: ObstructionArea,
) = when {
    // Because left is 0 past this check, right equals the rectangle's width.
    obstructionArea.left != 0 -> -1
    obstructionArea.top == 0 -> if (orientation.isReversed()) 0 else obstructionArea.right
    obstructionArea.bottom == displaySize.height -> if (orientation.isReversed()) 0 else obstructionArea.right
    else -> obstructionArea.right
}

private fun getRightSafeArea(
    displaySize: DisplaySize,
    orientation: DisplayEdge,
    obstructionArea: ObstructionArea,
) = when {
    // The inset is the rectangle's width, and a corner rectangle gives 0 when the orientation is
    // reversed.
    obstructionArea.right != displaySize.width -> -1
    obstructionArea.top == 0 -> if (orientation.isReversed()) 0 else obstructionArea.right - obstructionArea.left
    obstructionArea.bottom == displaySize.height -> if (orientation.isReversed()) 0 else obstructionArea.right - obstructionArea.left
    else -> obstructionArea.right - obstructionArea.left
}
