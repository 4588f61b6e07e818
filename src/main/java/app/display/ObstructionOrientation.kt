package app.display

import app.config3.ObstructionArea
import app.util.DisplaySize
import app.orientation.DisplayEdge

/**
 * Provides an [ObstructionArea] as it would be if it has been set for the default
 * orientation.
 */
fun ObstructionArea.adjustForOrientation(
    displaySize: DisplaySize,
    targetOrientation: DisplayEdge,
): ObstructionArea {
    // Portrait is the default orientation, so the area is returned unchanged.
    if (targetOrientation == DisplayEdge.PORTRAIT) return this

    // Display size as seen in portrait: "w" is the shorter side and "h" the longer one.
    val w = if (displaySize.width > displaySize.height) {
        displaySize.height
    } else {
        displaySize.width
    }
    val h = if (displaySize.width > displaySize.height) {
        displaySize.width
    } else {
        displaySize.height
    }
    // Any other orientation throws.
    return when (targetOrientation) {
        DisplayEdge.LANDSCAPE_RIGHT ->
            ObstructionArea(
                transparent,
                top,
                w - right,
                bottom,
                w - left,
            )
        // e.g. h = 2000: top 0, bottom 100 becomes left 1900, right 2000.
        DisplayEdge.LANDSCAPE_LEFT -> ObstructionArea(
            transparent = transparent,
            left = h - bottom,
            top = left,
            right = h - top,
            bottom = right,
        )

        // Mirrors both axes; e.g. w = 1000: left 0, right 200 becomes left 800, right 1000.
        DisplayEdge.REVERSE_PORTRAIT -> ObstructionArea(
            transparent = transparent,
            left = w - right,
            top = h - bottom,
            right = w - left,
            bottom = h - top,
        )
        else -> error("'$targetOrientation' not supported")
    }
}
