/*
 * Runs at most one state update at a time across a set of vendor list updaters. updateState checks
 * the in-progress flag, connectivity and whether any updater needs work, then sends a start event
 * and launches updateStateAsync in the given scope. updateStateAsync goes through the
 * UpdateInterval entries in declaration order. For each one it runs that group's updaters
 * concurrently and waits for them before moving to the next. At the end it sends a completed event
 * on the main dispatcher, notifies the listener, clears the flag and replays any pending context.
 */
package app.state

import analytics2.AnalyticsEvent
import analytics2.EventSink
import app.compliance.core.AppLogger
import app.compliance.persistence.PersistenceDataController
import subject.info.SubjectContext
import app.updater.UpdateInterval
import app.updater.VendorListUpdater
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.networking.connectivity.ConnectivityObserver
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class UpdateStateController(
    private val scope: CoroutineScope,
    private val listener: PreferenceStateListener,
    private val sharedPreferences: SharedPreferencesDataProvider,
    private val persistenceDataController: PersistenceDataController,
    private val analytics: EventSink,
    private val connectivityObserver: ConnectivityObserver,
    private val stateUpdaterSet: Set<@JvmSuppressWildcards VendorListUpdater>,
) {
    /**
     * Keeps only the latest context requested during a running update, so several calls in that
     * time lead to a single follow-up update.
     */
    private var pendingState: SubjectContext? = null
    /**
     * Stays -1 until an update starts, then holds the id shared by both analytics events and every
     * updater call.
     */
    internal var updateStateId: Long = -1

    private val isUpdating = AtomicBoolean(false)

    /**
     * Stops at the first updater that reports a needed update; an empty set gives false.
     */
    suspend fun isUpdateNeeded(updaters: Set<VendorListUpdater>, subjectContext: SubjectContext): Boolean {
        updaters.forEach {
            if (it.shouldUpdateState(subjectContext)) {
                return true
            }
        }
        return false
    }

    suspend fun updateState(subjectContext: SubjectContext): Boolean {
        // getAndSet checks and claims the flag in one atomic step. A busy call stores its context
        // and returns true because a follow-up update will run it.
        if (isUpdating.getAndSet(true)) {
            AppLogger.log("Already updating, exit and save pending state: '$subjectContext'")
            pendingState = subjectContext
            return true
        }

        // Every early exit has to clear the flag, or all later calls would be treated as already
        // updating.
        if (!connectivityObserver.isNetworkAvailable()) {
            AppLogger.log("User offline, exit")
            isUpdating.set(false) // reset the flag
            return false
        }

        if (!isUpdateNeeded(stateUpdaterSet, subjectContext)) {
            AppLogger.log("Update not needed, exit")
            isUpdating.set(false)  // reset the flag
            return false
        }

        AppLogger.log("updateState")

        updateStateId = sharedPreferences.nextUniqueId("O7ComplianceEvent_UpdateStateId")

        analytics.send(
            AnalyticsEvent(
                groupId = "compliance",
                eventId = "state-update-started",
                data = persistenceDataController.getComplianceModuleConfigJson(),
                param2 = sharedPreferences.getComplianceMode().tag,
                param3 = updateStateId
            )
        )

        // Returns true as soon as the update is launched; the work itself finishes later.
        scope.launch { updateStateAsync(subjectContext) }
        return true
    }

    private suspend fun updateStateAsync(subjectContext: SubjectContext) = coroutineScope {
        val updateStartMs = System.currentTimeMillis()
        for (interval in UpdateInterval.entries) {
            // each interval category in turn, only with the updaters that need an update
            AppLogger.log("updateStateAsync - $interval part")
            // Each group's need is checked again only when it is reached, after the earlier groups
            // have run.
            val updatersInCurrentCategory = stateUpdaterSet.filter { it.updateInterval == interval }
                .filter { it.shouldUpdateState(subjectContext) }
            updateSync(updatersInCurrentCategory, subjectContext)
        }
        withContext(Dispatchers.Main) {
            analytics.send(
                AnalyticsEvent(
                    groupId = "compliance",
                    eventId = "state-update-completed",
                    elapsedTime = System.currentTimeMillis() - updateStartMs,
                    data = persistenceDataController.getComplianceModuleConfigJson(),
                    param2 = sharedPreferences.getComplianceMode().tag,
                    param3 = updateStateId,
                )
            )
            listener.onStateUpdated()
            // The flag is cleared before the pending context is replayed, so that the replayed
            // updateState call can claim it.
            isUpdating.set(false)
            pendingState?.let {
                AppLogger.log("Update state finished, triggering new update with pending state: '$it'")
                pendingState = null
                updateState(it)
            }
        }
    }

    private suspend fun updateSync(updaters: List<VendorListUpdater>, subjectContext: SubjectContext) = coroutineScope {
        // coroutineScope waits for every launched updater, so the next interval group starts only
        // after this whole group has finished.
        updaters.forEach { launch { it.updateState(updateStateId, subjectContext) } }
    }
}
