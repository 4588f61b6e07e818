package app.ui

import android.content.Context
import androidx.fragment.app.FragmentActivity
import callback.Loader

/**
 * Combines Loader<Context> with showing a dialog on a given FragmentActivity under a tag.
 */
interface ActivityNavigator: Loader<Context> {
    fun showDialog(activity: FragmentActivity, tag: String)
}
