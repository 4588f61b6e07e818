/*
 * Buffers analytics events in a local store and uploads them in batches. load wires every
 * dependency from the app component, registers for app lifecycle callbacks and keeps a cached copy
 * of the analytics config. Logged events are turned into O7AnalyticsEvent rows on singleScope and
 * stored through the uploader's DAO; each successful insert, app resume or network-available
 * callback then calls refreshEventState. That method holds a mutex and uploads pending events once
 * there are enough, repeating while uploads succeed.
 */
package analytics

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import analytics.AnalyticsMarkers.marker as o7AnalyticsMarker
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsUploader
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.device.EnvironmentInfo
import analytics4.AnalyticsEvent
import androidx.room.migration.Migration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import dagger.internal.DoubleCheck as LazyProviders
import dagger.internal.Preconditions
import dagger.internal.SetFactory
import lifecycle.LifecycleHolder
import app.lazy.LogUtils.getLogger
import app.analytics.EventMigrationProvider as ApiClientProvider
import app.di2.LegacyDbProvider as ApiServiceProvider
import app.di2.PreferencesProvider as DatabaseProvider
import app.di2.FelisDatabaseProvider as EventsApiProvider
import app.di2.RetrofitServiceProvider as EventsDaoProvider
import app.di2.FelisDatabaseDaoProvider as EventsSenderProvider
import app.di2.ValueProvider as RetrofitProvider
import app.config3.Analytics
import reporting.ErrorReporter
import reporting.ErrorSeverity
import analytics6.AnalyticsCallback
import app.di2.ValueProvider
import java.util.concurrent.TimeUnit

class O7AnalyticsTracker : AnalyticsCallback, DefaultLifecycleObserver, ConnectivityObserver.OnNetworkAvailableListener {

    /**
     * Set only in load; refreshEventState and storeEvent reach the event store through its dao and
     * upload through sendPendingEvents.
     */
    lateinit var repository: O7AnalyticsEventsUploader

    lateinit var config: Config

    /**
     * The SupervisorJob lets one failed launch, such as an upload or a store, end without
     * cancelling the other coroutines in the scope.
     */
    @VisibleForTesting
    internal lateinit var singleScope: CoroutineScope

    lateinit var applicationState: LifecycleHolder

    lateinit var environmentInfo: EnvironmentInfo

    lateinit var connectivityObserver: ConnectivityObserver

    lateinit var session: Session

    /**
     * Lets only one refreshEventState run at a time, so two callers can't upload the same pending
     * batch at once.
     */
    private val mutex = Mutex()

    @VisibleForTesting
    internal lateinit var o7AnalyticsConfigLiveData: LiveData<Analytics?>
    /**
     * Cached copy of the config's analytics section, filled by the forever observer in load; it
     * stays null until the first value arrives.
     */
    private var o7AnalyticsConfig: Analytics? = null

    /**
     * Must run before any other member is used, since every lateinit field is set here;
     * applicationState and singleScope are assigned before addObserver because the lifecycle
     * callbacks use both.
     */
    override fun load(arg: Context) {
        // The names are the first commit's; the imports join each to the class that stands for it
        // (app.di2's providers over the app component: its Retrofit, the events database and DAO).
        val component = AppComponent.getInstance()
        val databaseProvider = DatabaseProvider(component, 0)
        val eventsDaoProvider = EventsDaoProvider(databaseProvider)
        val retrofitProvider = RetrofitProvider(component, 0)
        val apiServiceProvider = ApiServiceProvider(retrofitProvider)
        val valueProvider = ValueProvider(component, 1)
        val apiClientProvider = ApiClientProvider(apiServiceProvider, valueProvider)
        val eventsApiProvider = EventsApiProvider(retrofitProvider, apiClientProvider, SetFactory.empty<Migration>())
        val eventsSenderProvider = EventsSenderProvider(eventsApiProvider)
        val componentImpl = component as AppComponentImpl
        val state = componentImpl.applicationStateProvider.get()
        Preconditions.checkNotNullFromComponent(state)
        applicationState = state
        val eventsDao = LazyProviders.lazy(eventsDaoProvider)
        val queryParamsProvider = componentImpl.queryParamsProvider.get()
        Preconditions.checkNotNullFromComponent(queryParamsProvider)
        val eventsSender = LazyProviders.lazy(eventsSenderProvider)
        repository = O7AnalyticsEventsUploader(eventsDao, queryParamsProvider, eventsSender)
        val componentConfig = component.getConfig()
        Preconditions.checkNotNullFromComponent(componentConfig)
        config = componentConfig
        environmentInfo = component.getEnvironmentInfo()
        val observer = componentImpl.connectivityObserverProvider.get()
        Preconditions.checkNotNullFromComponent(observer)
        connectivityObserver = observer
        val componentSession = component.getSession()
        Preconditions.checkNotNullFromComponent(componentSession)
        session = componentSession
        val dispatcher = componentImpl.dispatcherProvider.get()
        singleScope = CoroutineScope(dispatcher + SupervisorJob())
        // Reads config, so it has to come after config is assigned above.
        o7AnalyticsConfigLiveData = config.observeConfig { it.getAnalytics() }
        applicationState.lifecycle.addObserver(this)
        o7AnalyticsConfigLiveData.observeForever {
            o7AnalyticsConfig = it
        }
    }

    /**
     * Listens for connectivity only while the app is resumed, and tries an upload straight away in
     * case events piled up in the background.
     */
    override fun onResume(owner: LifecycleOwner) {
        connectivityObserver.addListener(this)
        singleScope.launch { refreshEventState() }
    }

    override fun onPause(owner: LifecycleOwner) {
        connectivityObserver.removeListener(this)
    }

    /**
     * Returns early, with no upload, when there is no network or no uid. The early returns still
     * pass through finally, so the mutex is always released and no further round runs.
     */
    suspend fun refreshEventState() {
        var uploadMore = false
        try {
            mutex.lock()
            if (!connectivityObserver.isNetworkAvailable() || environmentInfo.uid == null) {
                return
            }

            val analytics = config.getAnalytics()
            // If batching is switched off, one stored event is enough to upload; otherwise the
            // threshold is 10, so 9 stored events with none marked immediate return without
            // uploading.
            val eventThreshold = if (analytics != null && !analytics.isEventsBatchingEnabled) {
                1
            } else {
                EVENT_THRESHOLD
            }
            if (repository.dao.get().getEventCount() < eventThreshold && !repository.dao.get().hasImmediateEvents()) {
                return
            }

            // Sends up to 500 pending events per round; a failure is logged and ends the loop
            // rather than propagating.
            val result = runCatching { repository.sendPendingEvents(500) }
            result.exceptionOrNull()?.let {
                getLogger().warn(o7AnalyticsMarker, "Uploading events failed", it)
            }
            // Keep uploading while batches go through
            uploadMore = result.isSuccess
        } catch (e: Exception) {
            // Failures are ignored here
        } finally {
            mutex.unlock()
            // Runs after unlock so the next round can take the mutex again. Rounds repeat until
            // the count falls below the threshold or a send fails.
            if (uploadMore) {
                refreshEventState()
            }
        }
    }

    override fun onNetworkAvailable() {
        singleScope.launch { refreshEventState() }
    }

    /**
     * False while no config has arrived yet or when the group isn't listed.
     */
    override fun isGroupActive(groupId: String): Boolean = o7AnalyticsConfig?.activeGroups?.contains(groupId) == true

    override fun logEventIfActive(event: AnalyticsEvent) {
        singleScope.launch {
            // Events that are always enabled skip the group check entirely.
            if (event.alwaysEnabled || isGroupActiveBlocking(event.groupId)) {
                storeEvent(event)
            }
        }
    }

    /**
     * When the cache is still empty, this reads the config directly and blocks the calling thread
     * until that read returns.
     */
    private fun isGroupActiveBlocking(groupId: String): Boolean = if (o7AnalyticsConfig != null) {
        isGroupActive(groupId)
    } else {
        runBlocking { config.getAnalytics()?.activeGroups?.contains(groupId) == true }
    }

    override fun logEvent(event: AnalyticsEvent) {
        singleScope.launch { storeEvent(event) }
    }

    private suspend fun storeEvent(event: AnalyticsEvent) {
        // An inactive group only gets a debug log here; the event is still stored, so logEvent
        // bypasses the group filter.
        if (!event.alwaysEnabled && !isGroupActive(event.groupId)) {
            getLogger().debug(o7AnalyticsMarker, "Logging event of inactive group: $event")
        }

        val storedEvent = createO7Event(event)
        // Drops events whose data exceeds 512 * 1024 = 524288 characters and reports them, with a
        // dataSize of -1 when there is no data.
        if (storedEvent.data.orEmpty().length > MAX_DATA_LENGTH) {
            ErrorReporter.recordTypedEvent(
                ERROR_MESSAGE_EVENT_DATA_TOO_LONG,
                mapOf(
                    "groupId" to storedEvent.groupId,
                    "eventId" to storedEvent.eventId,
                    "dataSize" to (event.data?.length ?: -1),
                ),
                ErrorSeverity.Error
            )
            getLogger().warn("Event data length exceeded limit: ${event.data?.length}")
            return
        }
        // A failed insert is swallowed; only a successful one triggers an upload check.
        runCatching { repository.dao.get().insertWithOverflow(storedEvent) }
            .onSuccess { refreshEventState() }
    }

    suspend fun createO7Event(event: AnalyticsEvent): O7AnalyticsEvent = with(event) {
        // Events that aren't always enabled are marked as on-demand.
        val onDemand = !this.alwaysEnabled
        val reportingId = config.getAnalytics()?.reportingId
        val version = environmentInfo.getAppVersion()
        val sessionId = session.sessionId
        // The connection type is encoded as an integer: 0 for no connection, 1 for Wi-Fi and 2 for
        // mobile.
        val connectionType = when (connectivityObserver.getConnectionType()) {
            null -> 0
            ConnectivityObserver.ConnectionType.Wifi -> 1
            ConnectivityObserver.ConnectionType.Mobile -> 2
        }
        // Converts the device offset from milliseconds to seconds, e.g. 3600000 ms becomes 3600.
        val timeZoneOffset = TimeUnit.MILLISECONDS.toSeconds(environmentInfo.getDeviceInfo().timeZoneOffset.toLong()).toInt()
        O7AnalyticsEvent(
            groupId = groupId,
            eventId = eventId,
            timeStamp = timeStamp,
            param1 = param1,
            param2 = param2,
            param3 = param3,
            param4 = param4,
            param5 = param5,
            data = data,
            reportingId = reportingId,
            elapsedTime = elapsedTime,
            appVersion = version,
            sessionId = sessionId,
            engineSessionId = extraValue,
            network = connectionType,
            timeZoneOffset = timeZoneOffset,
            isOnDemand = onDemand,
            immediate = immediate,
        )
    }

    companion object {
        /**
         * Number of stored events needed to start an upload while batching is on.
         */
        private const val EVENT_THRESHOLD = 10
        const val MAX_DATA_LENGTH = 512 * 1024

        const val ERROR_MESSAGE_EVENT_DATA_TOO_LONG = "Event data length exceeded limit"
    }
}
