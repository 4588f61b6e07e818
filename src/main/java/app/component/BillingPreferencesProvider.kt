/*
 * Dagger factory that returns the private FelisBillingCoreCloud SharedPreferences, opened with the
 * Context from contextProvider. It throws if the result is null.
 */
package app.component

import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions

class BillingPreferencesProvider(
    val contextProvider: ServiceComponent.DispatchProvider
) : Factory<Any> {
    override fun get(): Any {
        val context = contextProvider.get() as Context
        val prefs = context.getSharedPreferences("FelisBillingCoreCloud", Context.MODE_PRIVATE)
        Preconditions.checkNotNullFromProvides(prefs)
        return prefs
    }
}
