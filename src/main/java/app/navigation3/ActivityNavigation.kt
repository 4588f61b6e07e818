/*
 * Looks up the Navigation for an activity, which must be a FragmentActivity.
 */
package app.navigation3

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.navigation.NavigationProvider
import com.ixtenix.felis.navigation.Navigation

fun Activity.requireNavigation(): Navigation {
    // Other activity types fail with IllegalStateException.
    check(this is FragmentActivity) { "Navigation can be used only with FragmentActivity" }
    return NavigationProvider.getNavigation(this)
}
