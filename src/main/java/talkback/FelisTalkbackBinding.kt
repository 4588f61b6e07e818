/*
 * Adapts an optional microphone source to the talkback binding by forwarding each property and
 * call to it. When the source is null, reads fall back to zero, false or an empty array, and calls
 * do nothing.
 */
package talkback

import audio.MicrophoneSource
import com.ixtenix.engine.talkback.TalkbackBinding
import kotlinx.coroutines.launch

class FelisTalkbackBinding(
    private val engine: MicrophoneSource?
): TalkbackBinding {
    override val microphoneSampleRate: Int
        get() = engine?.microphoneSampleRate ?: 0
    override val isMicrophoneAvailable: Boolean
        get() = engine?.isMicrophoneAvailable ?: false
    override val isMicrophoneAcquired: Boolean
        get() = engine?.isMicrophoneAcquired ?: false
    override val deviceVolume: Float
        get() = engine?.deviceVolume ?: 0.0f

    override val data: FloatArray
        get() {
            return engine?.data ?: FloatArray(0)
        }
    /**
     * The scope is built lazily on the first acquireMicrophone call.
     */
    private val scope by lazy { createScope() }

    override fun acquireMicrophone() {
        // The suspending acquire runs in a launched coroutine, so this call returns before the
        // microphone is acquired.
        scope.launch {
            engine?.acquireMicrophone()
        }
    }

    override fun pause() {
        engine?.pause()
    }

    override fun resume() {
        engine?.resume()
    }

    /**
     * Returns false when there is no source.
     */
    override fun resetBuffer() = engine?.resetBuffer() ?: false
}
