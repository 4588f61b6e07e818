package tasks

import com.appsflyer.AFLogger
import com.appsflyer.internal.AFj1lSDK
import com.bugsnag.android.ndk.NativeBridge
import drawables.AnimatedDrawable
import tracking.ResourceTracker

import androidx.appcompat.widget.Toolbar

/**
 * The cases of [TaskRunnable] that are R8-merged copies of library internals: Bugsnag NDK's symbol
 * table refresh (0), AppsFlyer's logger and executor (1, 2), a drawable's invalidation (5, now
 * Drawable.invalidateSelf in TaskRunnable), a resource tracker (6) and appcompat Toolbar's
 * expanded-item collapse (7, now Toolbar.collapseActionView in TaskRunnable). Kept here, out of
 * the build (excluded-sources.txt).
 */
class TaskRunnableLibraryCases(val kind: Int, val arg: Any) {
    fun run() {
        when (kind) {
            0 -> {
                val bugsnag = arg as NativeBridge
                bugsnag.refreshSymbolTable()
            }
            1 -> {
                val eventLogger = arg as Function1<*, Unit>
                AFLogger.c(eventLogger)
            }
            2 -> {
                val sdk = arg as AFj1lSDK
                AFj1lSDK.a(sdk)
            }
            5 -> {
                val dr = arg as AnimatedDrawable
                // With no callback set there is no host to notify, so nothing is invalidated.
                val cb = arg.callback
                if (cb != null) cb.invalidateDrawable(dr)
            }
            6 -> {
                val lru = arg as ResourceTracker
                ResourceTracker.buildingBounds(lru)
            }
            7 -> {
                val tb = arg as Toolbar
                // The presenter and its expanded item may each be absent. A collapse happens only
                // while an item is expanded.
                val expandedMenuPopup = tb.mExpandedMenuPresenter
                val collapseActionView = expandedMenuPopup?.mCurrentExpandedItem
                if (collapseActionView != null) {
                    collapseActionView.collapseActionView()
                }
            }
        }
    }
}
