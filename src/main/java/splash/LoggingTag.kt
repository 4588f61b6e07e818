package splash

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object LoggingTag {
    /**
     * Marker of the splash's log lines; its name is also the breadcrumb tag.
     */
    val TAG: Marker = MarkerFactory.getMarker("Splash")
}
