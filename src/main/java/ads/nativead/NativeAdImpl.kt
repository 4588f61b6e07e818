package ads.nativead

import app.ads.AdShowController
import android.app.Activity
import com.ixtenix.felis.ads.nat.NativeAd
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Notifies the listener and the load callback on mainDispatcher; with a null listener only the
 * load callback runs.
 */
class NativeAdImpl(
    private val mainScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val listener: AdShowController?,
    activity: Activity
) : NativeAd {

    override fun load(onLoad: () -> Unit, onFail: () -> Unit) {
        val callbacks = LoadCallbacks(onLoad, onFail)

        mainScope.launch(mainDispatcher) {
            listener?.onLoaded()
            callbacks.onLoad()
        }
    }

    class LoadCallbacks(val onLoad: () -> Unit, val onFail: () -> Unit)
}
