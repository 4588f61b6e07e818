package app.largescreen

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The fold state of the activity's window, from its window layout's folding feature: none is
 * folded, a half-opened one half opened, a flat one opened. Followed from the first
 * observeFoldState call until the activity is destroyed.
 */
class WindowFoldStateProvider : FoldStateProvider {
    private lateinit var activity: FragmentActivity

    private val foldState by lazy {
        WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).map { info ->
            when (info.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()?.state) {
                FoldingFeature.State.FLAT -> FoldState.OPENED
                FoldingFeature.State.HALF_OPENED -> FoldState.HALF_OPENED
                else -> FoldState.FOLDED
            }
        }.stateIn(activity.lifecycleScope, SharingStarted.Eagerly, FoldState.FOLDED)
    }

    override fun load(arg: FragmentActivity) {
        activity = arg
    }

    override fun observeFoldState(): StateFlow<FoldState> = foldState
}
