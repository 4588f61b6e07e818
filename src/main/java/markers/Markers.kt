package markers

import org.slf4j.Marker
import org.slf4j.MarkerFactory

/**
 * Shared SLF4J marker for the uid sharing log lines.
 */
object Markers {
    fun getMarker(): Marker = MarkerFactory.getMarker("UID")
}
