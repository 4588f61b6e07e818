package app.state

/**
 * Told when a state update has finished.
 */
interface PreferenceStateListener {
    fun onStateUpdated()
}
