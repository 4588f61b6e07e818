/*
 * Holds one shared SLF4J marker that tags navigation log lines.
 */
package app.navigation

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object NavigationMarkers {
    val navigationMarker: Marker = MarkerFactory.getMarker("Navigation")
}
