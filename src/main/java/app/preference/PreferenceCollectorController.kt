/*
 * Runs a sequential preference-collection flow. collectPreferences picks eligible collectors from
 * the persisted compliance config, records a collection id and start time, and sends a started
 * event. showPreferenceCollector then presents the head of the queue through a
 * PreferenceCollectorPresenter. Renderer callbacks come back here: onSuccess persists the payload,
 * marks the shown collector as no longer to be shown, drops it and shows the next one. When the
 * queue is empty, the renderer is cleaned up and forwarded, the mode is saved as UNPROTECTED and a
 * completed event is sent. collectPreferences must run before any callback, because it sets the
 * lateinit fields.
 */
package app.preference

import android.content.Context
import analytics2.EventSink
import analytics2.AnalyticsEvent
import app.compliance.callbacks.SettingsValue
import app.compliance.core.AppLogger
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import app.compliance2.ComplianceActionHandler
import app.compliance2.ComplianceRendererController
import app.compliance2.ComplianceRendererListener
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.analytics.PreferenceCollectionCompletedEventData
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PreferenceCollectorController(
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val analytics: EventSink,
    private val persistenceDataController: PersistenceDataController,
    private val listener: PreferenceCollectorListener,
    private val preferenceSettingsListener: ComplianceCallback,
    private val evaluatorFactory: EvaluatorFactory,
    private val jsonParser: JsonParser,
    private val complianceSettingsRepository: SettingsValue,
    private val scope: CoroutineScope,
    private val context: Context
) : ComplianceRendererListener {

    /**
     * Collectors still to be shown in this collection, in config order; index 0 is the one being
     * presented. Reading it before collectPreferences assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eligiblePreferenceCollectorsLeft: MutableList<SubjectPreferenceCollector>
    /**
     * Renderer for the current collection; it is assigned in collectPreferences and handed to
     * every presenter.
     */
    private lateinit var rendererController: ComplianceActionHandler
    /**
     * Stays -1 until a collection starts; it is then a unique id from shared preferences and is
     * sent as param3 in every event of that collection.
     */
    private var collectionId: Long = -1
    /**
     * Elapsed times in the closed and completed events are measured from here; for example, a
     * start at 1000 and a close at 4500 gives 3500 ms.
     */
    private var startTimeMillis: Long = -1

    /**
     * The renderer was closed before the queue emptied, so a failed event is reported with its
     * reason. The queue itself is left as it is.
     */
    override fun onClose() {
        AppLogger.log("onClosed")

        rendererController.cleanUp()

        preferenceSettingsListener.onComplete()

        val elapsedTime = System.currentTimeMillis() - startTimeMillis

        analytics.send(
            AnalyticsEvent(
                groupId = "compliance",
                eventId = "pref-collection-failed",
                elapsedTime = elapsedTime,
                alwaysEnabled = true,
                param2 = sharedPreferencesDataProvider.getComplianceMode().tag,
                param3 = collectionId,
                param5 = "renderer-closed-mid-collection",
                immediate = true
            )
        )
    }

    override fun onScreenShown(preferenceCollectorId: String) {
        AppLogger.log("onScreenShown - collector = $preferenceCollectorId")
    }

    /**
     * Only informs the listener; the renderer and the queue stay untouched.
     */
    override fun onError(message: String) {
        AppLogger.log("onFailure - error = $message")
        listener.onFailure()
    }

    /**
     * Runs in the coroutine scope. The payload must be non-null, or the !! throws. The head is
     * removed before the next show so that it is not presented again.
     */
    override fun onSuccess(data: PreferenceCollectorData) {
        scope.launch {
            AppLogger.log("onSuccess() call")
            listener.onSuccess()

            persistenceDataController.persistPreferenceCollectorPayload(data.payload!!)

            updateShownPreferenceCollector()

            showPreferenceCollector(false, null)
        }
    }

    /**
     * Expects at least one queued collector, since removeAt(0) throws on an empty list. Because
     * show=false is persisted on a freshly loaded config, later calls to
     * getEligiblePreferenceCollectors skip this collector unless it is editable and opened from
     * settings. If the id is not in the config, the config is persisted unchanged.
     */
    private suspend fun updateShownPreferenceCollector() {
        AppLogger.log(
            "updateShownPreferenceCollector() call, " +
                    "eligiblePreferenceCollectorsLeft.size:${eligiblePreferenceCollectorsLeft.size}"
        )
        val currentPreferenceCollectorId = eligiblePreferenceCollectorsLeft.removeAt(0).id

        // updated the newly shown preference collector
        val config = persistenceDataController.getComplianceModuleConfig()
        val preferenceCollector =
            config.subjectPreferenceCollectors?.firstOrNull { it.id == currentPreferenceCollectorId }
        preferenceCollector?.show = false
        persistenceDataController.persistComplianceModuleConfig(config)
    }

    /**
     * With the default arguments, only collectors whose show flag is true are checked. A missing
     * web-bundle flag counts as ready.
     */
    fun canCollect(): Boolean {
        val isAnyPreferenceCollectorReadyForCollection =
            getEligiblePreferenceCollectors().any {
                isReadyForCollection(
                    it
                )
            }
        val isWebBundleReady =
            sharedPreferencesDataProvider.getBoolean(
                "O7Compliance_IsWebBundleReady",
                true
            )

        AppLogger.log(
            "canCollect - isAnyPreferenceCollectorReadyForCollection = " +
                    isAnyPreferenceCollectorReadyForCollection +
                    ", isWebBundleReady = $isWebBundleReady"
        )

        return isAnyPreferenceCollectorReadyForCollection && isWebBundleReady
    }

    /**
     * Every listed evaluator must pass, and checking stops at the first failure; a null or empty
     * list means ready.
     */
    fun isReadyForCollection(preferenceCollector: SubjectPreferenceCollector): Boolean {
        preferenceCollector.dependsOnEvaluators?.forEach { evaluatorData ->
            val evaluator =
                evaluatorFactory.provideEvaluator(evaluatorData.id, sharedPreferencesDataProvider)
            if (!evaluator.evaluate(evaluatorData)) {
                // evaluation failed
                return false
            }
        }
        return true
    }

    /**
     * Replaces the queue and renderer of any earlier collection. An absent preferenceCollectorId
     * match or an empty result ends the flow at once with onFailure.
     */
    fun collectPreferences(
        rendererController: ComplianceActionHandler,
        preferenceCollectorId: String,
        initiator: Initiator? = null,
        showPrompt: Boolean = false
    ) {
        AppLogger.log("collectPreferences")
        this.rendererController = rendererController
        eligiblePreferenceCollectorsLeft =
            getEligiblePreferenceCollectors(initiator, preferenceCollectorId)

        AppLogger.log(
            "preference collectors eligible for show: " +
                    eligiblePreferenceCollectorsLeft.map { preferenceCollector -> preferenceCollector.id }
        )

        if (eligiblePreferenceCollectorsLeft.isNotEmpty()) {
            this.collectionId =
                sharedPreferencesDataProvider.nextUniqueId("O7ComplianceEvent_CollectionId")
            this.startTimeMillis = System.currentTimeMillis()

            // A missing initiator is reported as LEGISLATION in the event, yet only an explicit
            // PREFERENCE_SETTINGS initiator clears the stored value below.
            val initiatorValue = initiator ?: Initiator.LEGISLATION
            AppLogger.log("fireCollectionStartedEvent - initiator = ${initiatorValue.tag}")

            analytics.send(
                AnalyticsEvent(
                    groupId = "compliance",
                    eventId = "pref-collection-started",
                    alwaysEnabled = true,
                    param2 = sharedPreferencesDataProvider.getComplianceMode().tag,
                    param3 = collectionId,
                    data = persistenceDataController.getComplianceModuleConfigJson(),
                    param5 = initiatorValue.tag,
                    immediate = true
                )
            )

            // Other initiators store INCOMPLETE_COLLECTION, which stays until the queue empties in
            // showPreferenceCollector and the value is cleared there.
            if (initiator == Initiator.PREFERENCE_SETTINGS) {
                sharedPreferencesDataProvider.setPreferenceCollectionInitiator(null)
            } else {
                sharedPreferencesDataProvider.setPreferenceCollectionInitiator(
                    "INCOMPLETE_COLLECTION"
                )
            }

            AppLogger
                .log("collectPreferences() call,eligiblePreferenceCollectorsLeft.isNotEmpty will call showPreferenceCollector()")
            showPreferenceCollector(showPrompt = showPrompt, initiator = initiator)
        } else {
            AppLogger.log("collectPreferences - no eligible preference collectors")
            // Nothing was started, so no event is sent and the stored initiator is cleared.
            sharedPreferencesDataProvider.setPreferenceCollectionInitiator(null)
            listener.onFailure()
        }
    }

    /**
     * "all" keeps every collector; any other id keeps only the first collector with that id, or
     * none. Example: A(show=true) and B(show=false, editable=true) give [A, B] with
     * PREFERENCE_SETTINGS, [A] with no initiator, and [] for an id "C".
     */
    fun getEligiblePreferenceCollectors(
        initiator: Initiator? = null,
        preferenceCollectorId: String = "all"
    ): MutableList<SubjectPreferenceCollector> {
        val preferenceCollectors =
            persistenceDataController.getComplianceModuleConfig().subjectPreferenceCollectors

        val selectedPreferenceCollectors =
            when (preferenceCollectorId) {
                "all" -> preferenceCollectors
                else -> preferenceCollectors?.firstOrNull {
                    it.id == preferenceCollectorId
                }?.let { listOf(it) }
            } ?: emptyList<SubjectPreferenceCollector>()


        return selectedPreferenceCollectors.filter { preferenceCollector ->
            // eligible if still pending to be shown, or editable when opened from preference settings
            preferenceCollector.show ||
                    (initiator == Initiator.PREFERENCE_SETTINGS && preferenceCollector.editable)
        }.toMutableList()
    }

    /**
     * Recursion removes one collector per call, so its depth is bounded by the queue size.
     */
    fun showPreferenceCollector(showPrompt: Boolean, initiator: Initiator?) {
        if (eligiblePreferenceCollectorsLeft.isEmpty()) {
            AppLogger.log("showPreferenceCollector - No more preference collectors")

            (rendererController as ComplianceRendererController) .cleanUp()
            rendererController.forward()

            sharedPreferencesDataProvider.setPreferenceCollectionInitiator(null)
            sharedPreferencesDataProvider.saveSetting(
                ComplianceMode.UNPROTECTED.name,
                "O7ComplianceEvent_ComplianceMode"
            )

            // The completed event carries a snapshot of the config after all show flags have been
            // persisted.
            val config = persistenceDataController.getComplianceModuleConfig()
            val preferenceCollectionCompletedEventData = PreferenceCollectionCompletedEventData(
                activeRegulation = config.activeRegulation,
                complianceModuleVersion = config.complianceModuleVersion,
                subjectPreferenceCollectors = config.subjectPreferenceCollectors,
                subjectPreferences = config.subjectPreferences,
                complianceChecks = config.complianceChecks
            )

            val elapsedTime = System.currentTimeMillis() - startTimeMillis
            analytics.send(
                AnalyticsEvent(
                    groupId = "compliance",
                    eventId = "pref-collection-completed",
                    elapsedTime = elapsedTime,
                    alwaysEnabled = true,
                    param2 = sharedPreferencesDataProvider.getComplianceMode().tag,
                    param3 = collectionId,
                    data = jsonParser.toJson(preferenceCollectionCompletedEventData),
                    immediate = true
                )
            )

            listener.onFailure()
            return
        }

        // The head stays in the queue while it is presented; it is removed only on the success
        // path.
        val preferenceCollector = eligiblePreferenceCollectorsLeft[0]

        if (!isReadyForCollection(preferenceCollector)) {
            AppLogger.log(
                "showPreferenceCollector - show not allowed for ${preferenceCollector.id}" +
                        "eligiblePreferenceCollectorsLeft.size:${eligiblePreferenceCollectorsLeft.size}"
            )

            // collector not allowed to show, remove from pending list and move to next collector
            eligiblePreferenceCollectorsLeft.removeAt(0)
            showPreferenceCollector(false, initiator)
            return
        }

        val presenter = PreferenceCollectorPresenter(
            collectionId,
            analytics,
            sharedPreferencesDataProvider,
            persistenceDataController,
            preferenceCollector,
            this,
            rendererController,
            complianceSettingsRepository,
            jsonParser,
            scope,
            context
        )

        // The presenter receives the collector id together with the payload persisted by earlier
        // collectors, serialized as JSON.
        val data =
            PreferenceCollectorData(
                preferenceCollector.id,
                persistenceDataController.getPreferenceCollectorPayload()
            )
        val jsonData = jsonParser.toJson(data)

        // start the preference collector
        scope.launch {
            // Launched asynchronously, so showPreferenceCollector returns before the presenter has
            // started.
            presenter.start(initiator, jsonData, showPrompt)
        }
    }
}
