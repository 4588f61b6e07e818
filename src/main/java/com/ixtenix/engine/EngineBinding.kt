package com.ixtenix.engine

/**
 * sendEngineMessage has a default payload, so callers may pass only a receiver and a message name.
 */
interface EngineBinding {
    /**
     * Sends message to the engine
     *
     * @param receiver      Receiver - object name
     * @param messageName   Message name
     * @param payloadIn     Optional payload
     */
    fun sendEngineMessage(receiver: String, messageName: String, payloadIn: String = "")

    /**
     * Start
     */
    fun start()

    /**
     * Stop
     */
    fun stop()

    /**
     * Quit
     */
    fun quitWithCustomAd(): Boolean

    /**
     * Show settings activity
     */
    fun showSettingsActivity()
}
