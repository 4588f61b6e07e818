/*
 * Holds one shared SLF4J marker for tagging analytics log output.
 */
package analytics

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object AnalyticsMarkers {
    @JvmField
    val marker: Marker = MarkerFactory.getMarker("O7Analytics")
}
