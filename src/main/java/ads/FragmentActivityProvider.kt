package ads

import androidx.fragment.app.FragmentActivity
import dagger.internal.Factory
import dagger.internal.InstanceFactory

internal class FragmentActivityProvider(
    private val activityProvider: InstanceFactory<FragmentActivity>,
) : Factory<FragmentActivity> {

    /**
     * Delegates to the instance factory, so every call returns the same activity.
     */
    override fun get(): FragmentActivity {
        return activityProvider.get()
    }
}
