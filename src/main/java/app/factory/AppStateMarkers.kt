/*
 * Holds the SLF4J marker named AppStateMetadata, which tags the state tracker's debug logs.
 */
package app.factory

import org.slf4j.Marker
import org.slf4j.MarkerFactory

internal object AppStateMarkers {

    internal val marker: Marker = MarkerFactory.getMarker("AppStateMetadata")
}
