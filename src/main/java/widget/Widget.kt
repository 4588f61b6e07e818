package widget

import androidx.fragment.app.FragmentActivity
import callback.Loader

/**
 * A widget service (any number, found through ServiceLoader), stopped with the activity.
 */
interface Widget : Loader<FragmentActivity> {
    fun onStop()
}
