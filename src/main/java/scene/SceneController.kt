package scene

import androidx.fragment.app.FragmentActivity
import callback.Loader

/**
 * Optional scene controller (at most one, found through ServiceLoader), refreshed on each
 * lifecycle change of the activity.
 */
interface SceneController : Loader<FragmentActivity> {
    fun refresh()
}
