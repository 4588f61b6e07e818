/*
 * Maps the activity display's rotation to a DisplayEdge; any rotation other than 90, 180 or 270
 * degrees, ROTATION_0 included, yields PORTRAIT.
 */
package app.screen

import android.app.Activity
import android.view.Surface
import app.orientation.DisplayEdge
import app.util.getDisplay2

/**
 * The display edge for the activity's display rotation.
 */
fun windowInfoOf(activity: Activity): DisplayEdge =
    when (activity.getDisplay2().rotation) {
        Surface.ROTATION_90 -> DisplayEdge.LANDSCAPE_RIGHT
        Surface.ROTATION_180 -> DisplayEdge.REVERSE_PORTRAIT
        Surface.ROTATION_270 -> DisplayEdge.LANDSCAPE_LEFT
        else -> DisplayEdge.PORTRAIT
    }
