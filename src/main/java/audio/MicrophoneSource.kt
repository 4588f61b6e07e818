/*
 * Declares a microphone capture contract loaded with a FragmentActivity, exposing float sample
 * data, availability, volume, sample rate, and pause/resume.
 */
package audio

import androidx.fragment.app.FragmentActivity
import callback.Loader

interface MicrophoneSource : Loader<FragmentActivity> {
    fun acquireMicrophone()
    fun resetBuffer():Boolean
    val data: FloatArray
    val isMicrophoneAvailable:Boolean
    val isMicrophoneAcquired:Boolean
    val deviceVolume:Float
    val microphoneSampleRate:Int
    fun pause()
    fun resume()
}
