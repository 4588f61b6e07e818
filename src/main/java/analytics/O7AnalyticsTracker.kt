package analytics

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.room.Room
import analytics.AnalyticsMarkers.marker as o7AnalyticsMarker
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsUploader
import com.ixtenix.felis.core.analytics.tracker.o7.database.EventsTrimMigration
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserverImpl
import com.ixtenix.felis.core.session.Session
import app.analytics.EventDatabase
import app.analytics.EventMigration
import app.component2.AppComponent
import app.device.EnvironmentInfo
import app.discovery.HostnameLists
import app.module.ComplianceProvider
import app.signature.DefaultSignatureProvider
import analytics4.AnalyticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import dagger.internal.InstanceFactory
import lifecycle.LifecycleHolder
import lifecycle.ProcessLifecycleHolder
import app.lazy.LogUtils.getLogger
import networking2.CommonQueryParamsProviderImpl
import app.config3.Analytics
import reporting.ErrorReporter
import reporting.ErrorSeverity
import analytics6.AnalyticsCallback
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Uploads stored events when the app resumes, the network comes back or a new event is stored, and
 * one run at a time goes through the mutex.
 */
class O7AnalyticsTracker : AnalyticsCallback, DefaultLifecycleObserver, ConnectivityObserver.OnNetworkAvailableListener {

    lateinit var repository: O7AnalyticsEventsUploader

    lateinit var config: Config

    @VisibleForTesting
    internal lateinit var singleScope: CoroutineScope

    lateinit var applicationState: LifecycleHolder

    lateinit var environmentInfo: EnvironmentInfo

    lateinit var connectivityObserver: ConnectivityObserver

    lateinit var session: Session

    private val mutex = Mutex()

    @VisibleForTesting
    internal lateinit var o7AnalyticsConfigLiveData: LiveData<Analytics?>
    private var o7AnalyticsConfig: Analytics? = null

    override fun load(arg: Context) {
        // Built from plain constructors until the app component offers these objects.
        val component = AppComponent.getInstance()
        val database = Room.databaseBuilder(arg, FelisDatabase::class.java, "felis.db")
            .addCallback(EventMigration(EventDatabase(arg)) { component.getPreferences() })
            .addMigrations(EventsTrimMigration(1, 2))
            .build()
        applicationState = ProcessLifecycleHolder()
        val prefs = arg.getSharedPreferences("FelisCore", Context.MODE_PRIVATE)
        // The base url ServiceDiscovery stores, else its default host.
        val baseUrl = prefs.getString("ServiceDiscovery.appBaseUrl", null) ?: HostnameLists.globalHostNames[0]
        val retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create()).build()
        config = component.getConfig()
        environmentInfo = component.getEnvironmentInfo()
        connectivityObserver = ConnectivityObserverImpl(arg, applicationState, component.getDefaultScope(), component.getDefaultDispatcher())
        val queryParamsProvider = CommonQueryParamsProviderImpl(
            arg, config, ComplianceProvider(InstanceFactory.create(arg) as InstanceFactory<Context>).get(), environmentInfo,
            DefaultSignatureProvider(arg), connectivityObserver
        )
        repository = O7AnalyticsEventsUploader({ retrofit.create(EventsApi::class.java) }, queryParamsProvider, { database.analyticsEventsDao() })
        session = component.getSession()
        val dispatcher = component.getSingleThreadDispatcher()
        // SupervisorJob keeps one failed launch from cancelling the scope, so later events still
        // get stored.
        singleScope = CoroutineScope(dispatcher + SupervisorJob())
        o7AnalyticsConfigLiveData = config.observeConfig { it.getAnalytics() }
        applicationState.lifecycle.addObserver(this)
        // The config is cached for isGroupActive; until the first value arrives every group reads
        // as inactive.
        o7AnalyticsConfigLiveData.observeForever {
            o7AnalyticsConfig = it
        }
    }

    /**
     * The network listener is registered only between resume and pause, so reconnects in the
     * background start no upload.
     */
    override fun onResume(owner: LifecycleOwner) {
        connectivityObserver.addListener(this)
        singleScope.launch { refreshEventState() }
    }

    override fun onPause(owner: LifecycleOwner) {
        connectivityObserver.removeListener(this)
    }

    /**
     * Returns without uploading when offline or when there is no uid.
     */
    suspend fun refreshEventState() {
        var uploadMore = false
        try {
            mutex.lock()
            if (!connectivityObserver.isNetworkAvailable() || environmentInfo.uid == null) {
                return
            }

            val analytics = config.getAnalytics()
            // Any stored event starts an upload unless uploadAllEvents is set; with it set, nine
            // stored events and nothing to flush wait for a tenth.
            val eventThreshold = if (analytics != null && !analytics.isEventsBatchingEnabled) {
                1
            } else {
                EVENT_THRESHOLD
            }
            if (repository.dao.get().getEventCount() < eventThreshold && !repository.dao.get().hasImmediateEvents()) {
                return
            }

            // A failed upload is only logged, and this run ends after it.
            val result = runCatching { repository.sendPendingEvents(500) }
            result.exceptionOrNull()?.let {
                getLogger().warn(o7AnalyticsMarker, "Uploading events failed", it)
            }
            // Keep uploading while batches go through
            uploadMore = result.isSuccess
        } catch (e: Exception) {
            // Failures are ignored here
        } finally {
            // Unlock comes before the recursive call because Mutex is not reentrant and the next
            // round locks it again. Rounds stop once a check returns early or an upload fails.
            mutex.unlock()
            if (uploadMore) {
                refreshEventState()
            }
        }
    }

    override fun onNetworkAvailable() {
        singleScope.launch { refreshEventState() }
    }

    /**
     * A null config or null group list counts as inactive.
     */
    override fun isGroupActive(groupId: String): Boolean = o7AnalyticsConfig?.activeGroups?.contains(groupId) == true

    override fun logEventIfActive(event: AnalyticsEvent) {
        singleScope.launch {
            if (event.alwaysEnabled || isGroupActiveBlocking(event.groupId)) {
                storeEvent(event)
            }
        }
    }

    private fun isGroupActiveBlocking(groupId: String): Boolean = if (o7AnalyticsConfig != null) {
        isGroupActive(groupId)
    } else {
        runBlocking { isGroupActive(groupId) }
    }

    override fun logEvent(event: AnalyticsEvent) {
        singleScope.launch { storeEvent(event) }
    }

    private suspend fun storeEvent(event: AnalyticsEvent) {
        // Events of inactive groups are still stored; the check only adds a debug log.
        if (!event.alwaysEnabled && !isGroupActive(event.groupId)) {
            getLogger().debug(o7AnalyticsMarker, "Logging event of inactive group: $event")
        }

        val storedEvent = createO7Event(event)
        // Data longer than 524288 characters (512 * 1024) is reported and dropped without being
        // stored. Null data counts as length 0.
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
        // Insert failures are ignored; only a stored event triggers the upload check.
        runCatching { repository.dao.get().insertWithOverflow(storedEvent) }
            .onSuccess { refreshEventState() }
    }

    suspend fun createO7Event(event: AnalyticsEvent): O7AnalyticsEvent = with(event) {
        // Events that are not always active are marked on demand.
        val onDemand = !this.alwaysEnabled
        val reportingId = config.getAnalytics()?.reportingId
        val version = environmentInfo.getAppVersion()
        val sessionId = session.sessionId
        // Codes for the event: 0 when there is no connection type, 1 for Wi-Fi, 2 for mobile.
        val connectionType = when (connectivityObserver.getConnectionType()) {
            null -> 0
            ConnectivityObserver.ConnectionType.Wifi -> 1
            ConnectivityObserver.ConnectionType.Mobile -> 2
        }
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
        private const val EVENT_THRESHOLD = 10
        const val MAX_DATA_LENGTH = 512 * 1024

        const val ERROR_MESSAGE_EVENT_DATA_TOO_LONG = "Event data length exceeded limit"
    }
}
