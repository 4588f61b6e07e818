/*
 * Carries out the start sequence for a PreferenceCollectorPresenter, reading the collector's
 * screen id and query params plus the presenter's settings, prefs and context to build the URL.
 * The URL is awaited first and the started event fires only afterwards, so the start time excludes
 * URL building but is set before the renderer can call back. The presenter itself is registered as
 * the renderer's listener.
 */
package app.preference

import app.compliance.core.AppLogger
import app.compliance2.ComplianceRendererController
import com.a11.compliance.core.collector.Initiator

/** One-shot: builds the preference screen URL, logs it and the data JSON, fires the started event, then hands both to the renderer. */
internal class PreferenceCollectorStartCoroutine(
    private val presenter: PreferenceCollectorPresenter,
    private val initiator: Initiator?,
    private val dataJson: String,
    private val showPrompt: Boolean
) {
    suspend fun run() {
        val url = PreferenceScreenUrl(
            subPage = presenter.subjectPreferenceCollector.screenId,
            extraParams = presenter.subjectPreferenceCollector.queryParams,
            initiator = initiator,
            complianceSettingsRepository = presenter.complianceSettingsRepository,
            sharedPreferencesDataProvider = presenter.sharedPreferencesDataProvider,
            context = presenter.context
        ).getUrl()
        // Two separate checks, each logging only when file logging is enabled; dataJson is written
        // in full.
        if (AppLogger.fileLoggingEnabled) {
            AppLogger.fileLogger.log("url = $url")
        }
        if (AppLogger.fileLoggingEnabled) {
            AppLogger.fileLogger.log("dataJson = $dataJson")
        }

        // Must precede evaluate, because callbacks from the renderer subtract the time stamped
        // here.
        presenter.firePreferenceCollectorStartedEvent()

        (presenter.rendererController as ComplianceRendererController).evaluate(
            url = url,
            json = dataJson,
            listener = presenter,
            showPrompt = showPrompt
        )
    }
}
