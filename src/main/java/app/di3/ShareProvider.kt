/*
 * Builds a ShareImpl for an activity from dependencies pulled off the application component. The
 * factory's get only resolves the activity and delegates to createShare, which Java callers can
 * also reach as a static method.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.component2.AppComponent
import com.ixtenix.felis.share.ShareImpl
import dagger.internal.Preconditions
import sharing.ShareHelper
import dagger.internal.Factory

@Suppress("RedundantGetter")
class ShareProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {
    companion object {
        /**
         * Creates a [ShareImpl] for the given activity.
         */
        @JvmStatic
        fun createShare(activity: FragmentActivity) : ShareImpl{
            val component = AppComponent.instance

            val coroutineScope = component.getDefaultScope()
            val defaultDispatcher = component.getDefaultDispatcher()
            // Every component dependency except the default scope is checked, and a null one makes
            // checkNotNullFromComponent throw before ShareImpl is built.
            Preconditions.checkNotNullFromComponent(defaultDispatcher)
            val applicationDispatcher = component.getApplicationDispatcher()
            Preconditions.checkNotNullFromComponent(applicationDispatcher)
            val ads = component.getAdConfig()
            Preconditions.checkNotNullFromComponent(ads)
            val helperDispatcher = component.getApplicationDispatcher()
            Preconditions.checkNotNullFromComponent(helperDispatcher)

            // ShareHelper is created for the same activity, so each call yields a fresh helper as
            // well as a fresh share.
            val share = ShareImpl(
                activity,
                coroutineScope,
                defaultDispatcher,
                applicationDispatcher,
                ads,
                ShareHelper(activity, helperDispatcher)
            )
            return share
        }
    }

    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity

        return createShare(activity)
    }
}
