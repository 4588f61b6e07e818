/*
 * Assembles the array of UidProvider instances from the injected dependencies. Every dependency is
 * fetched before the resource flag is read, so all of them are resolved even when the chosen
 * branch ignores some. The boolean resource felis_skip_legacy_uid_providers picks between two
 * arrays. When it is true, the array holds ContentResolverUidProvider then GeneratedUidProvider.
 * When it is false, IntentUidProvider sits between those two.
 */
package app.module

import android.content.Context
import analytics3.BaseAnalytics
import lifecycle.LifecycleHolder
import app.uid.ContentResolverUidProvider
import app.uid.GeneratedUidProvider
import app.uid.IntentUidProvider
import app.uid.UidProvider
import app.uid.UidRequestActivitiesHandler
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.info.InstalledAppsProvider
import kotlinx.coroutines.CoroutineDispatcher
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import javax.inject.Provider

internal class FelisModulesProvider(
    private val applicationStateProvider: Provider<LifecycleHolder>,
    private val contextFactory: InstanceFactory<Context>,
    private val installedAppsFactory: Provider<InstalledAppsProvider>,
    private val requestActivitiesHandlerProvider: Provider<UidRequestActivitiesHandler>,
    private val analyticsProvider: Provider<out BaseAnalytics>,
    private val defaultDispatcherProvider: Provider<CoroutineDispatcher>,
    private val mainDispatcherProvider: Provider<CoroutineDispatcher>,
    private val storageDispatcherProvider: Provider<CoroutineDispatcher>,
) : Factory<Array<UidProvider>> {

    override fun get(): Array<UidProvider> {
        val applicationState = applicationStateProvider.get()
        val context = contextFactory.get()
        val installedAppsProvider = installedAppsFactory.get() as InstalledAppsProvider
        val requestActivitiesHandler = requestActivitiesHandlerProvider.get()
        val analytics = analyticsProvider.get()
        val defaultDispatcher = defaultDispatcherProvider.get()
        val mainDispatcher = mainDispatcherProvider.get()
        val storageDispatcher = storageDispatcherProvider.get()

        // Example: with the flag true the result has two entries, and applicationState,
        // requestActivitiesHandler, mainDispatcher and storageDispatcher go unused.
        return if (context.resources.getBoolean(R.bool.felis_skip_legacy_uid_providers)) {
            arrayOf<UidProvider>(
                ContentResolverUidProvider(context, installedAppsProvider, analytics, defaultDispatcher),
                GeneratedUidProvider(analytics),
            )
        } else {
            // Three entries; only IntentUidProvider takes the lifecycle holder, the request
            // handler, and the main and storage dispatchers.
            arrayOf<UidProvider>(
                ContentResolverUidProvider(context, installedAppsProvider, analytics, defaultDispatcher),
                IntentUidProvider(
                    applicationState,
                    context,
                    requestActivitiesHandler,
                    installedAppsProvider,
                    analytics,
                    mainDispatcher,
                    storageDispatcher,
                ),
                GeneratedUidProvider(analytics),
            )
        }
    }

}
