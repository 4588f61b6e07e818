package app.navigation.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.navigation.NavigationProvider
import com.ixtenix.felis.navigation.Navigation

/** The Navigation that NavigationProvider keeps for this activity, or null when it is no FragmentActivity. */
fun Activity.findNavigation(): Navigation? = (this as? FragmentActivity)?.let(NavigationProvider::getNavigation)
