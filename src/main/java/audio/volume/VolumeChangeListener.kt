/*
 * Holds the context, the dispatcher used for audio reads and a scope provider, and resolves the
 * AudioManager once at construction.
 */
package audio.volume

import android.content.Context
import android.media.AudioManager
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class VolumeChangeListener(
    val context: Context,
    val dispatcher: CoroutineDispatcher,
    val scope: Provider<CoroutineScope>
) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
