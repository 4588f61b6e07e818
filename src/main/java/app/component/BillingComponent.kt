/*
 * Abstract billing graph in which subclasses supply the product loader, the app component, the
 * serializer and Provider handles for the billing stores, repositories and helpers. The companion
 * holds a single ServiceComponent that callers reach through component or instance. That companion
 * value must be assigned before anything reads it.
 */
package app.component

import billing.core.LoadProductsTask
import app.billing2.ProductRepository
import app.billing2.PurchaseRepository
import app.component2.AppComponent
import billing.PurchaseRestorer
import billing.core.BillingPreferences
import billing.core.PurchaseNotifier
import billing.core.PurchaseProcessor
import billing.core.PurchaseStore
import billing.core.PurchaseTracker
import com.ixtenix.felis.billing.core.repository.HistoryRepository
import injection.JsonSerializer
import javax.inject.Provider
import app.billing2.ApiClient

abstract class BillingComponent {

    abstract fun getCoreProvider(): LoadProductsTask

    /** A new product loader on each call. */
    fun createProductLoader(): LoadProductsTask = getCoreProvider()

    abstract val baseComponent: AppComponent
    /**
     * Alias that reads the abstract baseComponent on every access, so it returns whatever the
     * subclass supplies at that moment.
     */
    val appComponent: AppComponent get() = baseComponent
    abstract val serializer: JsonSerializer
    abstract val serviceConnectionProvider: Provider<PurchaseStore>
    abstract val productRepositoryProvider: Provider<ProductRepository>
    abstract val purchaseRepositoryProvider: Provider<PurchaseRepository>
    abstract val historyRepositoryProvider: Provider<HistoryRepository>
    abstract val syncProvider: Provider<PurchaseProcessor>
    /**
     * Second name for syncProvider, so both names hand out the same PurchaseProcessor provider.
     */
    val purchaseProcessorProvider: Provider<PurchaseProcessor> get() = syncProvider
    abstract val purchaseNotifierProvider: Provider<PurchaseNotifier>
    abstract val paidUserProvider: Provider<PurchaseRestorer>
    abstract val purchaseTrackerProvider: Provider<PurchaseTracker>
    abstract val preferencesProvider: Provider<BillingPreferences>
    abstract val accountProvider: Provider<ApiClient>

    companion object {
        // Assigned directly or through instance; reading either one before the first assignment
        // throws UninitializedPropertyAccessException.
        lateinit var component: ServiceComponent

        /** The same component under the name the billing core and the workers read. */
        var instance: ServiceComponent
            get() = component
            set(value) {
                component = value
            }
    }
}
