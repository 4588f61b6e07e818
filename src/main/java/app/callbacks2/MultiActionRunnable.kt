/*
 * For kind 0, opens the testing tools destination through the activity's navigation with no
 * arguments. Any other kind throws IllegalArgumentException.
 */
package app.callbacks2

import app.navigation.Destination
import app.navigation.NavigationProvider
import com.ixtenix.felis.MainActivity

class MultiActionRunnable(
    val kind: Int,
    val target: Any,
) : Runnable { override fun run() {
    when (kind) {
        0 -> { val a = target as MainActivity; NavigationProvider.getNavigation(a).navigate(Destination.TestingTools.testingToolsInstance, null) }
        else -> throw IllegalArgumentException("case $kind is library code or not created by the program, see MultiActionRunnableLibraryCases")
    }
} }
