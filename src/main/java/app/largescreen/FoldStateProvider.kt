/*
 * A FragmentActivity loader that exposes the current fold state as a StateFlow.
 */
package app.largescreen

import androidx.fragment.app.FragmentActivity
import callback.Loader
import kotlinx.coroutines.flow.StateFlow

interface FoldStateProvider: Loader<FragmentActivity> {
    fun observeFoldState(): StateFlow<FoldState>
}
