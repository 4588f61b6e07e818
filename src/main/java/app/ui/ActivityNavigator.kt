package app.ui

import android.content.Context
import androidx.fragment.app.FragmentActivity
import callback.Loader

/**
 * Combines Loader<Context> with launching a flow for a package on a given FragmentActivity.
 */
interface ActivityNavigator: Loader<Context> {
    fun launch(activity: FragmentActivity, packageName: String)
}
