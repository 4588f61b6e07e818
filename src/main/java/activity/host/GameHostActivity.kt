/*
 * Subclasses GameActivity from the Android Game SDK, adding no behaviour of its own.
 */
package activity.host

import com.google.androidgamesdk.GameActivity

class GameHostActivity : GameActivity()
