/*
 * Resolves Navigation through the host activity, which requireActivity demands is attached.
 */
package app.navigation3

import androidx.fragment.app.Fragment
import app.navigation.NavigationProvider
import com.ixtenix.felis.navigation.Navigation

fun Fragment.requireNavigation(): Navigation = NavigationProvider.getNavigation(requireActivity())
