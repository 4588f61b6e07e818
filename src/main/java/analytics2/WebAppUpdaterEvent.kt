/*
 * An invalid-state event tagged web-app-updater that carries description as param2.
 */
package analytics2

class WebAppUpdaterEvent(description: String): InvalidStateEvent(
    eventTag = "web-app-updater",
    param2 = description
)
