/*
 * Holds the SLF4J marker that tags every obstruction log message.
 */
package app.obstructions

import org.slf4j.Marker
import org.slf4j.MarkerFactory

internal object ObstructionsMarkers {
    val marker = MarkerFactory.getMarker("DisplayObstructions")
    val obstructionsMarker get() = marker
}
