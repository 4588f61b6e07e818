/*
 * Adapts a MediumRectangle to an optional AdShowController. Each load or show request is launched
 * as a coroutine on the given main dispatcher and passes the held activity along.
 */
package app.activity

import app.ads.AdShowController
import android.app.Activity
import android.view.ViewGroup
import com.ixtenix.felis.ads.mrec.MediumRectangle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

internal class MediumRectangleImpl(
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val ad: AdShowController?,
    private val activity: Activity
) : MediumRectangle {

    override fun load(onLoad: () -> Unit, onFail: () -> Unit) {
        scope.launch(mainDispatcher) {
            // When ad is null the coroutine does nothing, so neither onLoad nor onFail is ever
            // called.
            ad?.loadMrec(activity, onLoad, onFail)
        }
    }

    override fun show(container: ViewGroup, onClick: () -> Unit) {
        scope.launch(mainDispatcher) {
            ad?.showMrec(activity, container, onClick)
        }
    }
}
