/*
 * Records startup messages as error-reporter breadcrumbs, tagged with the LorneTia marker's name.
 */
package lornetia

import org.slf4j.Marker
import org.slf4j.MarkerFactory
import reporting.ErrorReporter

object LorneTiaLog {

    val marker: Marker = MarkerFactory.getMarker("LorneTia")
    fun log(msg: String) {
        ErrorReporter.recordTaggedBreadcrumb(TAG, msg)
    }

    private val TAG = marker.name
}
