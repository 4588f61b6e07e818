/*
 * Contract for starting heartbeats: register the listeners, then report each move to the
 * foreground.
 */
package factory.session

internal interface HeartbeatTrigger {
    fun register()
    fun onForeground()
}
