/*
 * Holds a shared slf4j marker, named FelisRebootReceiver, for tagging log lines.
 */
package felis.component

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object RebootLogMarker {

    val marker: Marker = MarkerFactory.getMarker("FelisRebootReceiver")
}
