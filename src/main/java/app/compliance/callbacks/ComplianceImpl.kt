/*
 * Coordinates the compliance flow by reacting to process lifecycle events, state updates,
 * preference-collection outcomes and advertising-id loads, and passing the results to every
 * registered ComplianceGlobalListener. updateState cancels any earlier pending update and waits
 * until the process is at least STARTED. It then either runs onStateUpdated itself or hands the
 * context to stateUpdater. collectPreferences records the age-limit tracker's starting state,
 * stops if collection is impossible or already running, and otherwise hands a configured renderer
 * controller to preferenceCollectorController. The collecting and preferencesPending flags decide
 * whether onStateUpdated may announce that collection is ready.
 */
package app.compliance.callbacks

import android.app.Activity
import advertising2.AdvertisingIdInfo
import advertising2.AdvertisingIdInfoManager
import advertising2.AdvertisingIdInfoManager.AdvertisingIdListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withStarted
import app.compliance.core.AppLogger
import app.compliance.core.MainThreadGuard
import app.compliance.core.forEachSynchronized
import app.compliance.persistence.JsonParser
import app.compliance2.ComplianceRendererController
import app.consent.EventForwarder
import app.consent.model.ConsentValue
import subject.info.SubjectContext
import app.di.ComplianceAppComponent
import app.preference.AgeLimitChangeTracker
import app.preference.ComplianceCallback
import app.preference.ConsentSettingsPresenter
import app.preference.PreferenceCollectorController
import app.preference.PreferenceCollectorListener
import app.state.IabDataVisibilityUpdater
import app.state.PreferenceStateListener
import app.state.UpdateStateController
import com.a11.compliance.api.Compliance
import com.a11.compliance.api.ComplianceChecker
import com.a11.compliance.api.data.SubjectDataStore
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.data.internal.sharedpreferences.getString2
import compliance.factory.EvaluatorProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ComplianceImpl : Compliance, PreferenceStateListener, PreferenceCollectorListener, ComplianceCallback,
    AdvertisingIdListener, DefaultLifecycleObserver {
    /**
     * Every notification below walks this list through forEachSynchronized and calls each entry
     * with a non-null assertion.
     */
    internal val listeners: MutableList<ComplianceGlobalListener> = ArrayList()

    lateinit var scope: CoroutineScope

    internal lateinit var defaultDispatcher: CoroutineDispatcher

    lateinit var collectionStore: JsonParser

    lateinit var sharedPreferenceDataProvider: SharedPreferencesDataProvider

    lateinit var checkerFactory: EvaluatorProvider

    lateinit var preferenceCollectorController: PreferenceCollectorController

    lateinit var preferenceSettingsController: ConsentSettingsPresenter

    lateinit var iabDataVisibilityUpdater: IabDataVisibilityUpdater

    lateinit var stateUpdater: UpdateStateController

    lateinit var preferences: SubjectDataStore

    lateinit var advertisingIdInfoManager: AdvertisingIdInfoManager

    internal lateinit var processLifecycle: Lifecycle

    internal lateinit var complianceAppComponent: ComplianceAppComponent

    lateinit var complianceSettingsRepository: SettingsValue

    /**
     * Picked once per instance, from 0 up to but not including 100000, so every collection started
     * by this instance hands the same request code to the renderer controller.
     */
    private val requestCode by lazy { Random.nextInt(100000) }

    internal var preferenceCollector: ComplianceRendererController? = null
    /**
     * While this or collecting is true, onStateUpdated returns before sending the collection-ready
     * event; onFailure and onComplete clear it.
     */
    internal var preferencesPending = false
    /**
     * Set when a collection starts in collectPreferencesInternal and cleared in onFailure; while
     * true, a second collectPreferences call returns without doing anything.
     */
    internal var collecting = false
    internal val firstUpdate = AtomicBoolean(true)
    /**
     * Set by onPause and consumed by the next onResume, so the advertising id is refreshed at most
     * once per pause/resume pair.
     */
    var pausedForAdRefresh = false

    /**
     * Holds the in-flight updateState coroutine so that a newer call can cancel it while it is
     * still waiting for the foreground.
     */
    private var updateStateJob: Job? = null

    internal lateinit var preferenceStateController: AgeLimitChangeTracker

    /**
     * Delegates to checkerFactory on every read instead of keeping the result.
     */
    override val checker: ComplianceChecker
        get() = checkerFactory.getEvaluator()

    override val subjectDataStore: SubjectDataStore
        get() = preferences

    internal val sharedPreferences: SharedPreferencesDataProvider
        get() {
            return sharedPreferenceDataProvider
        }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onResume")
        MainThreadGuard.assertMainThread()

        // Refresh the advertising id info if the app has been paused since the last resume.
        if (pausedForAdRefresh) advertisingIdInfoManager.refreshAdvertisingId()
        pausedForAdRefresh = false
        // Runs on every resume, whether or not the app was paused.
        iabDataVisibilityUpdater.update()

        // Send the on collection ready event if collection is ready.
        scope.launch {
            if (isCollectionReady()) {
                if (AppLogger.enabled) AppLogger.fileLogger.log("onResume - on collection ready")
                notifyCollectionReady(listeners)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onPause")
        pausedForAdRefresh = true
    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {

    }

    override fun onStateUpdated() {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onStateUpdated")
        MainThreadGuard.assertMainThread()

        // Order matters: visibility is updated and the collected flag is persisted before
        // listeners hear onStateUpdated, and age-limit changes are reported before the ready
        // check.
        iabDataVisibilityUpdater.update()

        // Mark state as having been collected.
        sharedPreferences.saveSetting(true, "O7Compliance_HasStateBeenCollected")
        forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? -> listener!!.onStateUpdated() }

        // A null result from the tracker skips the change notification entirely.
        preferenceStateController.collectAgeLimitChanges()?.let { changes ->
            forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? ->
                listener!!.onUserPreferencesChanged(
                    changes
                )
            }
        }

        // Don't send collection ready event if we're still collecting.
        if (collecting || preferencesPending) {
            return
        }

        // Send the on collection ready event if preferences can be collected.
        if (preferenceCollectorController.canCollect()) {
            if (AppLogger.enabled) AppLogger.fileLogger.log("onStateUpdated - on collection ready")
            notifyCollectionReady(listeners)
        }
    }

    /**
     * Only marks the tracker ready; collectPreferencesInternal sets ready to false again before
     * each attempt.
     */
    override fun onSuccess() {
        preferenceStateController.ready = true
    }

    override fun onFailure() {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onPreferencesCollected")
        MainThreadGuard.assertMainThread()
        // Resetting both flags lets a new collection start and lets onStateUpdated announce
        // readiness again; collectPreferencesInternal also calls this method directly when
        // canCollect is false.
        collecting = false
        preferencesPending = false

        iabDataVisibilityUpdater.update()

        // Changes are measured against the state recorded by recordInitialState at the start of
        // the attempt.
        preferenceStateController.collectAgeLimitChanges()?.let { changes ->
            forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? ->
                listener!!.onUserPreferencesChanged(
                    changes
                )
            }
        }

        forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? -> listener!!.onPreferenceCollectionFailed() }
    }

    override fun onComplete() {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onPreferenceSettingsClosed")
        // Only the pending flag is cleared here; collecting keeps its value, and listeners receive
        // onPreferenceCollectionFailed.
        preferencesPending = false
        forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? -> listener!!.onPreferenceCollectionFailed() }
    }

    override fun onAdvertisingIdLoaded(info: AdvertisingIdInfo?) {
        scope.launch {
            // Both sides default to true: null info with no cached value gives true versus true,
            // so no event is sent, while a first load reporting false stores false and emits
            // SYSTEM_CONSENT_ENABLED_VALUE.
            val cachedEnabled =
                withContext(defaultDispatcher) { sharedPreferences.getBoolean("O7Compliance_CachedLimitAdTrackingEnabled", true) }
            val systemEnabled = info?.limitAdTrackingEnabled ?: true
            if (systemEnabled != cachedEnabled) {
                sharedPreferences.saveSetting(
                    systemEnabled,
                    "O7Compliance_CachedLimitAdTrackingEnabled"
                )
                notifyPreferencesChanged(listeners, listOf(ConsentValue.SYSTEM_CONSENT_ENABLED_VALUE))
            }
        }
    }

    fun updateState(subjectContext: SubjectContext) {
        // A newer call cancels an older one that has not yet finished, so only the latest context
        // reaches stateUpdater.
        updateStateJob?.cancel()

        updateStateJob = scope.launch {
            val stateMessage = "updateState: '$subjectContext'"
            if (AppLogger.enabled) AppLogger.fileLogger.log(stateMessage)

            // The publisher id is published before the foreground wait, so code awaiting
            // valueDeferred is not held up while the app is in the background.
            subjectContext.publisherProvidedId?.also {
                complianceSettingsRepository.value = it
                complianceSettingsRepository.valueDeferred.complete(it)
            }

            waitForForegroundState()
            // Cleared after the wait so that a later call does not cancel this job once it is past
            // the suspension point.
            updateStateJob = null

            // During a collection the context is not handed to stateUpdater; listeners are only
            // refreshed through onStateUpdated.
            if (collecting) {
                if (AppLogger.enabled) AppLogger.fileLogger.log("updateState - in the middle of preference collection")
                onStateUpdated()
            } else if (!stateUpdater.updateState(subjectContext)) {
                if (AppLogger.enabled) AppLogger.fileLogger.log("updateState - no changes")
                onStateUpdated()
            }
        }
    }

    private suspend fun isCollectionReady(): Boolean {
        return withContext(defaultDispatcher) {
            preferenceCollectorController.canCollect()
        }
    }

    override fun collectPreferences(activity: Activity, preferenceCollectorId: String) {
        // The public overload passes no event forwarder, so the renderer controller keeps whatever
        // activityHolder it already has.
        collectPreferences(activity, preferenceCollectorId, null)
    }

    internal fun collectPreferences(
        activity: Activity,
        preferenceCollectorId: String,
        privacyConsentListener: EventForwarder?
    ) {
        if (AppLogger.enabled) AppLogger.fileLogger.log("collectPreferences")
        MainThreadGuard.assertMainThread()
        collectPreferencesInternal(activity, preferenceCollectorId, privacyConsentListener)
    }

    private fun collectPreferencesInternal(
        activity: Activity,
        preferenceCollectorId: String,
        privacyConsentListener: EventForwarder?
    ) {
        MainThreadGuard.assertMainThread()

        // Record the starting state before collecting.
        val tracker = preferenceStateController
        // Recorded before the guards below, so even an attempt that fails straight away gives
        // onFailure a baseline to compare age-limit changes against.
        tracker.recordInitialState()
        tracker.ready = false
        if (!preferenceCollectorController.canCollect()) {
            if (AppLogger.enabled) AppLogger.fileLogger.log("collectPreferencesInternal - Can't collect, returning...")
            onFailure()
            return
        } else if (collecting) {
            if (AppLogger.enabled) AppLogger.fileLogger.log("collectPreferencesInternal - Already collecting")
            return
        }

        collecting = true

        // A stored initiator from the preference settings is cleared and not used.
        var initiator: Initiator?
        val preferenceCollectionInitiator: Initiator? =
            sharedPreferences
                .getString2("O7ComplianceEvent_PreferenceCollectionInitiator")?.let {
                    // Initiator.valueOf throws IllegalArgumentException if the stored name matches
                    // no constant.
                    Initiator.valueOf(
                        it
                    )
                }
        // Any stored initiator other than PREFERENCE_SETTINGS is passed on unchanged and stays
        // stored.
        if (preferenceCollectionInitiator != null) {
            initiator = preferenceCollectionInitiator
            if (preferenceCollectionInitiator == Initiator.PREFERENCE_SETTINGS) {
                sharedPreferences.setPreferenceCollectionInitiator(null)
                initiator = null
            }
        } else {
            initiator = null
        }

        // The previous controller is cleaned up before the component's controller is reconfigured
        // for this run.
        preferenceCollector?.cleanUp()

        val rendererController = complianceAppComponent.rendererController
        // A WeakReference keeps the controller from holding the Activity alive after it is
        // destroyed.
        rendererController.activity = WeakReference(activity)
        rendererController.requestCodeHolder.set(requestCode)

        // A null forwarder leaves the holder as it was instead of clearing it.
        if (privacyConsentListener != null) {
            rendererController.activityHolder = privacyConsentListener
        }

        preferenceCollectorController.collectPreferences(
            rendererController, preferenceCollectorId,
            initiator
        )

        // Kept so that the next collection can call cleanUp on it.
        preferenceCollector = rendererController
    }

    private suspend fun waitForForegroundState() {
        // withStarted suspends until the lifecycle reaches STARTED; the check skips that call when
        // the process is already in the foreground.
        if (!processLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            processLifecycle.withStarted { }
        }
    }

    private fun notifyCollectionReady(listeners: List<ComplianceGlobalListener>) {
        // Passes this instance so that listeners can start collectPreferences from the event.
        forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? ->
            listener!!.onPreferenceCollectionReady(
                this
            )
        }
    }

    private fun notifyPreferencesChanged(
        listeners: List<ComplianceGlobalListener>, keys: List<ConsentValue>
    ) {
        // Used for the advertising-id change, with the single key SYSTEM_CONSENT_ENABLED_VALUE.
        forEachSynchronized<ComplianceGlobalListener?>(listeners) { listener: ComplianceGlobalListener? ->
            listener!!.onUserPreferencesChanged(
                keys
            )
        }
    }
}
