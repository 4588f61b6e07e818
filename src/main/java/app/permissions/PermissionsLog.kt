/*
 * Shared SLF4J marker that lets permission log lines be filtered together.
 */
package app.permissions

import org.slf4j.MarkerFactory

object PermissionsLog {
    val marker = MarkerFactory.getMarker("Permissions")
}
