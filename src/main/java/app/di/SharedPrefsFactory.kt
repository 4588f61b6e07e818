/*
 * Dagger factory that assembles a new SharedPreferencesDataProvider on each get call, drawing the
 * context, JSON parser, coroutine scope and dispatcher from their providers.
 */
package app.di

import app.compliance.migration.SharedPreferenceMigratorFactory
import app.compliance.persistence.JsonParser
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class SharedPrefsFactory(
    private val contextProvider: ComplianceAppComponent.ContextProvider,
    private val jsonParserProvider: Provider<JsonParser>,
    private val scopeProvider: Provider<CoroutineScope>,
    private val dispatcherProvider: dagger.internal.Provider<CoroutineDispatcher>
) : Factory<SharedPreferencesDataProvider> {

    /**
     * The migrator comes from the shared factory holder instead of an injected provider. Arguments
     * are passed by position, so their order must match the data provider's constructor.
     */
    override fun get(): SharedPreferencesDataProvider =
        SharedPreferencesDataProvider(
            contextProvider.get(),
            SharedPreferenceMigratorFactory.SingletonHolder.instance.get(),
            jsonParserProvider.get(),
            scopeProvider.get(),
            dispatcherProvider.get()
        )
}
