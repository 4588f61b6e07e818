package app.navigation.util

import android.app.Activity
import com.ixtenix.felis.navigation.Navigation

/**
 * The Navigation that NavigationProvider keeps for this activity, or null when it has none.
 * NavigationProvider (features) is not in the build yet, so no activity has one for now and the
 * billing progress dialog is skipped; once it is in, this returns NavigationProvider.getNavigation.
 */
fun Activity.findNavigation(): Navigation? = null
