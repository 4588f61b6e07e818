/*
 * Opens the preference-settings screen for a PreferenceSettingsController. It builds the URL with
 * the fixed subPage and the PREFERENCE_SETTINGS initiator from the controller's settings, prefs
 * and context, and logs the URL and data JSON when file logging is on. It then asks the given
 * renderer to evaluate the page with the controller as listener. Unlike the collector start, it
 * sends no started event and always requests the prompt.
 */
package app.preference

import com.a11.compliance.core.collector.Initiator
import app.compliance2.ComplianceRendererController
import app.compliance.core.AppLogger

/** One-shot: builds the settings URL from the controller's settings repo + shared prefs, logs the URL + data JSON, then evaluates in the renderer. */
internal class PreferenceSettingsShowCoroutine(
    private val controller: PreferenceSettingsController,
    private val dataJson: String,
    private val renderer: ComplianceRendererController
) {

    suspend fun run() {
        // No extraParams are passed, so the default empty map adds nothing before the app
        // parameters.
        val url = PreferenceScreenUrl(
            subPage = "preference-settings",
            initiator = Initiator.PREFERENCE_SETTINGS,
            complianceSettingsRepository = controller.complianceSettingsRepository,
            sharedPreferencesDataProvider = controller.sharedPreferences,
            context = controller.context
        ).getUrl()

        if (AppLogger.fileLoggingEnabled) {
            AppLogger.fileLogger.log("url = $url")
        }
        if (AppLogger.fileLoggingEnabled) {
            AppLogger.fileLogger.log("data json = $dataJson")
        }

        renderer.evaluate(
            url = url,
            json = dataJson,
            listener = controller,
            showPrompt = true
        )
    }
}
