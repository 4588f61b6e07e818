/*
 * Keeps one SLF4J marker named ConnectivityObserver, and @JvmField exposes it to Java callers as a
 * static field.
 */
package app.callbacks

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object ConnectivityMarkers {
 @JvmField
 val connectivityMarker: Marker = MarkerFactory.getMarker("ConnectivityObserver")
}
