package app.largescreen

import androidx.fragment.app.FragmentActivity
import callback.Loader
import vj.d1_2

interface FoldStateProvider: Loader<FragmentActivity> {
    /**
     * LargeScreenActivityHandler collects this and resets the activity orientation on every
     * emitted FoldState.
     */
    fun observeFoldState(): d1_2<FoldState>
}
