/*
 * Drives one preference-collector run: start hands off to PreferenceCollectorStartCoroutine, which
 * builds the screen URL, calls firePreferenceCollectorStartedEvent to stamp startTimeMillis, and
 * asks the renderer to evaluate the page with this presenter as its listener. Renderer callbacks
 * then come back here, and each sends an analytics event whose elapsed time is measured from that
 * stamp before passing the outcome to the outer listener. The completed flag, set only by
 * onSuccess, makes a later onClose return quietly instead of reporting a failure.
 * rendererController is cast to ComplianceRendererController when the page is shown or fails, so
 * it must be one or the cast throws.
 */
package app.preference

import android.content.Context
import app.compliance.callbacks.SettingsValue
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import app.compliance2.ComplianceActionHandler
import app.compliance2.ComplianceRendererController
import app.compliance2.ComplianceRendererListener
import analytics2.AnalyticsEvent
import analytics2.EventSink
import analytics2.PrefCollectorFailedEvent
import app.compliance.core.AppLogger
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreference
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Presenter for a preference-collector screen.
 *
 * Fires analytics (started / shown / completed / failed) and forwards renderer callbacks to [listener]
 * as success / error / close signals.
 *
 * Implements [ComplianceRendererListener] so the renderer forwards events back here.
 */
internal class PreferenceCollectorPresenter(
    private val sessionId: Long = -1,
    private val analytics: EventSink,
    val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val dataController: PersistenceDataController,
    val subjectPreferenceCollector: SubjectPreferenceCollector,
    private val listener: ComplianceRendererListener,
    val rendererController: ComplianceActionHandler,
    val complianceSettingsRepository: SettingsValue,
    private val jsonParser: JsonParser,
    private val scope: CoroutineScope,
    val context: Context,
) : ComplianceRendererListener {

    /**
     * Stamped by firePreferenceCollectorStartedEvent, and every elapsed time below subtracts it,
     * so the started event must fire before any callback or the times are measured from -1.
     */
    private var startTimeMillis: Long = -1
    /**
     * Never cleared once set, so after a success every later onClose is a no-op.
     */
    private var completed = false

    /**
     * Starts this collector: builds its screen URL and hands the page and data to the renderer.
     */
    suspend fun start(initiator: Initiator?, dataJson: String, showPrompt: Boolean) {
        // Suspends while the URL is built, because PreferenceScreenUrl waits for the uid setting.
        PreferenceCollectorStartCoroutine(this, initiator, dataJson, showPrompt).run()
    }

    internal fun firePreferenceCollectorStartedEvent() {
        // Runs before the renderer is asked to evaluate, so the shown, completed and failed events
        // all measure from this moment.
        startTimeMillis = System.currentTimeMillis()
        analytics.send(
            AnalyticsEvent(
                "compliance",
                "pref-collector-started",
                0L,
                null,
                true,
                null,
                subjectPreferenceCollector.id,
                sharedPreferencesDataProvider.getComplianceMode().tag,
                sessionId,
                null,
                null,
                true
            )
        )
    }

    override fun onClose() {
        // A close after onSuccess is not treated as a failure: it only logs when file logging is
        // on and returns without notifying listener.
        if (completed) {
            if (AppLogger.fileLoggingEnabled) {
                AppLogger.fileLogger.log("onClosed - alreadyCompleted, returning")
            }
            return
        }
        // Otherwise the close interrupted collection, so a failure event with a fixed reason goes
        // out before the outer listener hears of the close.
        analytics.send(
            PrefCollectorFailedEvent(
                timeToCompletedOrError = System.currentTimeMillis() - startTimeMillis,
                collectorId = subjectPreferenceCollector.id,
                complianceMode = sharedPreferencesDataProvider.getComplianceMode(),
                sessionId = sessionId,
                reason = "renderer-closed-mid-collection"
            )
        )
        listener.onClose()
    }

    override fun onScreenShown(preferenceCollectorId: String) {
        // The shown event carries the time from start to first display, and only after it is sent
        // does the renderer make its view visible.
        analytics.send(
            AnalyticsEvent(
                "compliance",
                "pref-collector-shown",
                0L,
                System.currentTimeMillis() - startTimeMillis,
                true,
                null,
                subjectPreferenceCollector.id,
                sharedPreferencesDataProvider.getComplianceMode().tag,
                sessionId,
                null,
                null,
                true
            )
        )
        (rendererController as ComplianceRendererController).show()
    }

    override fun onError(message: String) {
        (rendererController as ComplianceRendererController).cleanUp()
        // cleanUp runs first, then the renderer's message is both the failure reason and the text
        // passed to listener.onError; completed stays false, so a later onClose still sends its
        // own failure event.
        analytics.send(
            PrefCollectorFailedEvent(
                timeToCompletedOrError = System.currentTimeMillis() - startTimeMillis,
                collectorId = subjectPreferenceCollector.id,
                complianceMode = sharedPreferencesDataProvider.getComplianceMode(),
                sessionId = sessionId,
                reason = message
            )
        )
        listener.onError(message)
    }

    override fun onSuccess(data: PreferenceCollectorData) {
        // Set before anything else, so a close arriving during or after this call is ignored.
        completed = true
        val elapsed = System.currentTimeMillis() - startTimeMillis
        // Picks this collector's entry from the payload map by its id and serialises it; if
        // payload or its map is null, or the map has no key for the id, json is null and the event
        // is sent without it.
        val json = data.payload?.subjectPreferences?.get(subjectPreferenceCollector.id)?.let { result ->
            jsonParser.toJson(SubjectPreference::class.java, result)
        }
        analytics.send(
            AnalyticsEvent(
                "compliance",
                "pref-collector-completed",
                0L,
                elapsed,
                true,
                json,
                subjectPreferenceCollector.id,
                sharedPreferencesDataProvider.getComplianceMode().tag,
                sessionId,
                null,
                null,
                true
            )
        )
        // The outer listener gets the whole data object, not just this collector's entry.
        listener.onSuccess(data)
    }
}
