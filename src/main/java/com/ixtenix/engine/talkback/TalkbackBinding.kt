package com.ixtenix.engine.talkback

/**
 * Engine-facing microphone for the talk-back feature.
 */
interface TalkbackBinding {
    val microphoneSampleRate: Int
    val isMicrophoneAvailable: Boolean
    val isMicrophoneAcquired: Boolean
    val deviceVolume: Float

    /**
     * Samples recorded since the last read.
     */
    val data: FloatArray

    fun acquireMicrophone()

    fun pause()

    fun resume()

    fun resetBuffer(): Boolean
}
