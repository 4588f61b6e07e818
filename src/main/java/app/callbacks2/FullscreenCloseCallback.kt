/*
 * Tells the engine, as _OnFullscreenVideoClose, that a fullscreen video closed, but only for tags
 * that pass isSupportedSource, sending an empty string when the ad unit id is null.
 */
package app.callbacks2

import com.ixtenix.felis.MainActivity
import unnamed.isSupportedSource

class FullscreenCloseCallback(
    val tag: String?,
    val activity: MainActivity,
) : Function1<String?, Unit> {
    override fun invoke(adUnitId: String?) {
        if (tag.isSupportedSource()) { activity.engineMessenger.sendMessage("NativeInterface", "_OnFullscreenVideoClose", adUnitId ?: "") }
    }
}
