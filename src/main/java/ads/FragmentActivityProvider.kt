/*
 * Activity factory whose get() delegates to a FragmentActivity provider and returns the narrower
 * FragmentActivity type.
 */
package ads

import androidx.fragment.app.FragmentActivity
import dagger.internal.Factory
import javax.inject.Provider

internal class FragmentActivityProvider(
    private val activityProvider: Provider<FragmentActivity>,
) : Factory<android.app.Activity> {

    override fun get(): FragmentActivity {
        return activityProvider.get()
    }
}
