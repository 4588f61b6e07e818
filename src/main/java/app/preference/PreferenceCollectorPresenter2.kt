/*
 * Drives the preference settings screen: canShow decides whether it may open, and the renderer
 * callbacks run the collection. Eligible collectors come from the collector controller for the
 * PREFERENCE_SETTINGS initiator, narrowed to those ready for collection. When onSuccess arrives,
 * the initiator is stored and collection starts for the selected collector. On close, the renderer
 * is cleaned up and the listener is told. rendererController must be set before any renderer
 * callback, or lateinit access throws.
 */
package app.preference

import android.content.Context
import app.preference.ComplianceCallback as ComplianceListener
import app.compliance.callbacks.SettingsValue
import app.compliance.core.AppLogger
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import app.compliance2.ComplianceRendererController
import app.compliance2.ComplianceRendererListener
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.factory.EvaluatorProvider
import kotlinx.coroutines.CoroutineScope

class PreferenceCollectorPresenter2(
    val sharedPreferences: SharedPreferencesDataProvider,
    val persistenceDataController: PersistenceDataController,
    val preferenceCollectorController: PreferenceCollectorController,
    private val complianceCheckerFactory: EvaluatorProvider,
    private val listener: ComplianceListener,
    val complianceSettingsRepository: SettingsValue,
    val jsonParser: JsonParser,
    val scope: CoroutineScope,
    val context: Context
) : ComplianceRendererListener {

    // Assigned from outside before the renderer callbacks are used
    lateinit var rendererController: ComplianceRendererController

    override fun onScreenShown(preferenceCollectorId: String) {
        if (AppLogger.isEnabled) {
            AppLogger.fileLogger.log("onScreenShown")
        }
        rendererController.show()
    }

    override fun onSuccess(
        data: PreferenceCollectorData,
    ) {
        sharedPreferences.setPreferenceCollectionInitiator("PREFERENCE_SETTINGS")
        // Both payload and its selectedPreferenceCollectorId are asserted non-null. A null in
        // either throws NullPointerException before collection starts, though the initiator has
        // already been stored.
        preferenceCollectorController.collectPreferences(
            rendererController = rendererController,
            preferenceCollectorId = data.payload!!.selectedPreferenceCollectorId!!,
            initiator = Initiator.PREFERENCE_SETTINGS
        )
    }

    /**
     * Errors are only logged, and only when logging is enabled; no listener callback follows.
     */
    override fun onError(message: String) {
        if (AppLogger.isEnabled) {
            AppLogger.fileLogger.log("error = $message")
        }
    }

    override fun onClose() {
        // Cleanup runs before the listener is told the flow is complete.
        rendererController.cleanUp()
        listener.onComplete()
    }

    fun canShow(): Boolean {
        val hasEligiblePreferenceCollectors: Boolean =
            !getEligiblePreferenceCollectors().isEmpty()
        // A missing flag counts as ready, because the default here is true.
        val isWebBundleReady: Boolean =
            sharedPreferences.getBoolean(
                "O7Compliance_IsWebBundleReady",
                true
            )
        val isUnprotectedMode: Boolean =
            sharedPreferences.getComplianceMode() === ComplianceMode.UNPROTECTED
        val isAgeLimitPassed: Boolean =
            complianceCheckerFactory.getEvaluator().ageLimitPassed().allowed
        if (AppLogger.isEnabled) {
            AppLogger.fileLogger.log(
                "canShow - isAnyEditablePreferenceCollectorReadyForShow = $hasEligiblePreferenceCollectors, isWebBundleReady = $isWebBundleReady, isUnprotectedMode = $isUnprotectedMode, isAgeLimitPassed = $isAgeLimitPassed"
            )
        }
        // True only when all four checks hold; an age limit not passed, or any mode other than
        // UNPROTECTED, yields false even with ready collectors.
        return if (!hasEligiblePreferenceCollectors || !isWebBundleReady || !isUnprotectedMode || !isAgeLimitPassed) {
            false
        } else {
            true
        }
    }

    /***
    Preference collectors for the preference settings screen that are ready for collection
     */
    fun getEligiblePreferenceCollectors(): List<SubjectPreferenceCollector> {
        val collectableCollectors = preferenceCollectorController.getEligiblePreferenceCollectors(
            Initiator.PREFERENCE_SETTINGS
        )
        // Keeps only collectors the controller reports ready, so an eligible but unready collector
        // is dropped and an empty result makes canShow false.
        return collectableCollectors
            .filter {sub->
                preferenceCollectorController.isReadyForCollection(sub)
            }
    }

}
