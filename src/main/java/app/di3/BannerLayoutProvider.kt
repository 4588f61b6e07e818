/*
 * Returns the banner container view from the activity's layout as a RelativeLayout.
 */
package app.di3

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.ixtenix.coloring.R
import dagger.internal.Preconditions
import dagger.internal.Factory

@Suppress("RedundantGetter")
class BannerLayoutProvider constructor(
    val activityProvider: ActivityProvider
) : Factory<Any?> {

    override fun get(): Any? {
        val activity = activityProvider.get() as Activity
        // Requires the content view to be set already: if the id is absent, the non-null assertion
        // throws NullPointerException, and a view of another type fails the cast below.
        val view: View = activity.findViewById<View>(R.id.felis_banner_view)!!
        val layout = view as RelativeLayout
        Preconditions.checkNotNullFromProvides(layout)
        return layout
    }
}
