/*
 * Zero-argument callback bound to one MainActivity: case 0 injects the activity through the
 * injector held in lazyDisplayObstructions, and any other id runs
 * MainActivity.resumeActivitySuper.
 */
package app.callbacks2

import app.di3.MainActivityInjector
import com.ixtenix.felis.MainActivity

class MainActivityFunction0 (
    @JvmField val activity: MainActivity,
    @JvmField val caseId: Int,
) : () -> Any?  {

    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                (activity.lazyDisplayObstructions.value as MainActivityInjector).inject(activity)
                return Unit
            }
            else -> return MainActivity.resumeActivitySuper(activity)
        }
    }
}
