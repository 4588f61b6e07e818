/*
 * Returns the Analytics from the wrapped provider unchanged, and fails through Dagger's null check
 * if that provider returns null.
 */
package app.module

import analytics3.Analytics
import dagger.internal.Preconditions
import dagger.internal.Factory
import javax.inject.Provider

internal class AnalyticsInternalProvider(
    private val analyticsInternalProvider: Provider<Analytics>,
) : Factory<Analytics> {

    override fun get(): Analytics {
        val analyticsInternal = analyticsInternalProvider.get()
        Preconditions.checkNotNullFromProvides(analyticsInternal)
        return analyticsInternal
    }

}
