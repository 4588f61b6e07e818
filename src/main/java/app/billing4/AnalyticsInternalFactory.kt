package app.billing4

import analytics3.BaseAnalytics
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Builds the store's purchases-updated listener, reporting billing errors to the given analytics.
 */
class AnalyticsInternalFactory(private val analyticsProvider: Provider<*>) : Factory<PurchaseUpdateHandler> {
    override fun get(): PurchaseUpdateHandler = PurchaseUpdateHandler(analyticsProvider.get() as BaseAnalytics)
}
