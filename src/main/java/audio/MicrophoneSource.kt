package audio

import androidx.fragment.app.p_2
import callback.Loader

/**
 * Microphone capture and control, also usable as a Loader.
 */
interface MicrophoneSource : Loader<p_2> {
    fun acquireMicrophone()
    fun resetBuffer():Boolean
    val data: FloatArray
    val isMicrophoneAvailable:Boolean
    fun isMicrophoneAcquired():Boolean
    val deviceVolume:Float
    val microphoneSampleRate:Int
    fun pause()
    fun resume()
}
