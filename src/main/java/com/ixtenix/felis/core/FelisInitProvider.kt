/*
 * Builds the app's dependency graph and wires its long-lived listeners when Android creates this
 * content provider, which happens before Application.onCreate. onCreate first creates the
 * AppComponentImpl if none exists and publishes it through ServiceLocator. It then pulls providers
 * from that component to start subscriptions, compliance updates, event tracking, ad loading, the
 * volume trigger, lifecycle tracking and config observers. Several of these observe config
 * LiveData through observeForever, so they stay registered for the life of the process. The query,
 * getType, insert, delete and update methods do nothing; the provider is used only for its
 * creation hook.
 */
package com.ixtenix.felis.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.util.AppStoreGroups
import com.ixtenix.coloring.R
import audio.volume.VolumeTriggerStartLambda
import compliance.ComplianceEventForwarder
import compliance.ComplianceEventMapper
import compliance.ComplianceUpdater
import app.config4.ConfigUpdateObserver
import dagger.internal.DoubleCheck
import felis.component.InitLogMarker
import felis.component.ServiceLocator
import kotlinx.coroutines.launch
import app.lazy.LogUtils.logger as felisLogger
import app.factory.AdEvents
import reporting.ErrorReporter
import session.FirstRunAnalyticsEventTrigger
import session.SessionLifecycleObserver
import audio.volume.VolumeTrigger

/**
 * Initializes early felis app dependencies.
 */
class FelisInitProvider : ContentProvider() {

    /**
     * Order matters here: initialize must run before AppComponent.getInstance, and
     * ServiceLocator.component must be set before the later casts read it back.
     */
    override fun onCreate(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(InitLogMarker.marker.name, "start")

        // ContentProvider.getContext is nullable, and a null here stops startup with an
        // IllegalStateException before any graph is built.
        val context = checkNotNull(context) { "context is null" }

        initialize(context)

        val component = AppComponent.getInstance()
        ServiceLocator.component = component
        (component as AppComponentImpl).subscriptionProvider.get().start()

        (ServiceLocator.component as AppComponentImpl).resourceLoader.get()

        val complianceComponent = ServiceLocator.component as AppComponentImpl
        val environmentInfo = complianceComponent.environmentInfoInternal.get()
        val config = complianceComponent.config.get()
        val compliance = complianceComponent.complianceProvider.get()
        val analytics = complianceComponent.analytics.get()
        val eventMapper = ComplianceEventMapper(complianceComponent.analytics.get())
        val eventForwarder = ComplianceEventForwarder(analytics, eventMapper)
        val storage = complianceComponent.countryManagerProvider.get()
        val performanceTracker = complianceComponent.subscriptionProvider.get()
        val scope = complianceComponent.getDefaultScope()
        // The subscription provider is passed in as the performance tracker. The updater is then
        // registered both as a compliance listener and as a config-state observer, so it reacts to
        // changes from either source.
        val complianceUpdater = ComplianceUpdater(
            complianceComponent.context,
            storage,
            config,
            compliance,
            eventForwarder,
            environmentInfo,
            performanceTracker,
            scope
        )
        // startCompliance runs inside a trace named ProvideCompliance, before the two listener
        // registrations below.
        performanceTracker.trace("ProvideCompliance") { complianceUpdater.startCompliance() }
        compliance.addListener(complianceUpdater)
        config.getConfigState().observeForever(complianceUpdater)

        val eventTracker = (ServiceLocator.component as AppComponentImpl).eventTracker.get()
        val eventStore = (ServiceLocator.component as AppComponentImpl).appLifecycleListeners.get()
        eventTracker.start(eventStore, (ServiceLocator.component as AppComponentImpl).startupHooks.get())

        (ServiceLocator.component as AppComponentImpl).messagingProvider.get()
            .setCurrentState(AdEvents.AdEventType.APP_LOADING)

        (ServiceLocator.component as AppComponentImpl).adLoaderProvider.get().register()

        val sessionComponent = ServiceLocator.component as AppComponentImpl
        val session = sessionComponent.session.get()
        val sessionAnalytics = sessionComponent.analytics.get()
        val appLifecycleOwner = sessionComponent.appInfoProvider.get()
        val audioManager = sessionComponent.audioManagerProvider
        // DoubleCheck.provider caches the first instance from sessionIdProvider, so VolumeTrigger
        // and the launch below get the same scope.
        val defaultScope = DoubleCheck.provider(sessionComponent.sessionIdProvider)
        val volumeTrigger = VolumeTrigger(session, sessionAnalytics, appLifecycleOwner, audioManager, defaultScope)
        // The trigger is added as a session listener before its start coroutine is launched.
        session.addListener(volumeTrigger)
        // launch returns at once, so onCreate does not wait for the volume trigger to start.
        defaultScope.get().launch {
            VolumeTriggerStartLambda(volumeTrigger)()
        }

        val lifecycleComponent = ServiceLocator.component as AppComponentImpl
        val appLifecycleTracker = lifecycleComponent.adManager.get()
        val application = lifecycleComponent.application
        appLifecycleTracker.register(application)

        val activityTracker = (ServiceLocator.component as AppComponentImpl).activityTrackerProvider.get()
        application.registerActivityLifecycleCallbacks(activityTracker)

        // getConfigState is read again for each observer, and none of these observers is removed
        // here.
        val felisConfig = ServiceLocator.config
        val configLiveData = felisConfig.getConfigState()
        val configComponent = ServiceLocator.component as AppComponentImpl
        configLiveData.observeForever(
            ConfigUpdateObserver(
                configComponent.config.get(),
                configComponent.analytics.get(),
                configComponent.preferences.get(),
                configComponent.connectivityObserver.get(),
                configComponent.networkApi,
                configComponent.sessionIdProvider
            )
        )
        val firstRunLiveData = felisConfig.getConfigState()
        val firstRunComponent = ServiceLocator.component as AppComponentImpl
        firstRunLiveData.observeForever(
            FirstRunAnalyticsEventTrigger(
                firstRunComponent.analytics.get(),
                firstRunComponent.config.get(),
                DoubleCheck.lazy(firstRunComponent.sessionIdProvider)
            )
        )
        // The file uploader observes config state only when isChinaGeneral returns false for this
        // context.
        if (!AppStoreGroups.isChinaGeneral(context)) {
            felisConfig.getConfigState()
                .observeForever((ServiceLocator.component as AppComponentImpl).fileUploader.get())
        }
        (ServiceLocator.component as AppComponentImpl).bannerProvider.get()

        val lifecycle = (ServiceLocator.component as AppComponentImpl).appInfoProvider.get().lifecycle
        lifecycle.addObserver(
            SessionLifecycleObserver((ServiceLocator.component as AppComponentImpl).analytics.get())
        )

        // Startup throws IllegalStateException when felis_config_rest_id equals the compared value
        // and the Application class name lacks the expected prefix; any other rest id passes.
        check(
            application.getString(R.string.felis_config_rest_id) != "tencent"
                    || application.javaClass.name.startsWith("com.example.partner")
        ) { "Application class name has changed: '${application.javaClass.name}'" }

        // This end breadcrumb is recorded only when every step above finished without throwing.
        ErrorReporter.recordTaggedBreadcrumb(InitLogMarker.marker.name, "end")

        // Returning true tells Android the provider loaded.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Every data operation is a stub: reads return null and writes report zero affected rows.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    companion object {
        // Creates the app component once per process.
        private fun initialize(context: Context) {
            felisLogger().debug(InitLogMarker.marker, "initializing Felis")
            // The isInitialized guard makes a second call keep the existing component instead of
            // building another.
            if (!AppComponent.isInitialized) {
                val application = context.applicationContext as Application
                // The component receives both the provider's context and the application context,
                // the latter cast to Application.
                AppComponent.component = AppComponentImpl(AppModule(), context, application)
            }
        }
    }
}
