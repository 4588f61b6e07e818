/*
 * Adapts a core compliance singleton to the SDK-facing Compliance interface, delegating nearly
 * every call to it. init turns SdkConfig into an AdvertisingConfig, builds or reuses the shared
 * ComplianceAppComponent, and fills the core's controllers, stores, scope and lifecycle hooks from
 * that component's providers. showDialog and isInitialized read controllers that init assigns.
 * Checks go through checkerAdapter, which maps each core result with one shared
 * ComplianceResultMapper, and subject data goes through subjectDataAdapter. Listeners are wrapped
 * in ConsentPreferenceAdapter and kept in listenerMap, so the same wrapper can be removed from the
 * core later.
 */
package app.consent

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.lifecycle.ProcessLifecycleOwner
import app.compliance.callbacks.reportCollectionReady
import app.compliance.callbacks.ComplianceImpl as ComplianceImpl2
import app.compliance.callbacks.SettingsValue
import app.compliance.core.AppLogger
import app.compliance.core.FileLogger
import app.compliance.core.MainThreadGuard
import app.compliance.core.addSynchronized
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComplianceAppComponent
import app.di.ComponentHolder
import app.permissions.ContinuationResumer
import app.preference.AgeLimitChangeTracker
import app.preference.PreferenceCollectorPresenter2
import app.preference.PreferenceSettingsShowCoroutine
import app.state.IabDataVisibilityUpdater
import app.state.UpdateStateController
import app.updater.VendorListUpdater
import ads.settings.AdvertisingConfig
import ads.settings.AdvertisingIdProvider
import ads.settings.ConsentStatusCallback
import com.a11.compliance.core.collector.Initiator
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorPayload
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.compliance.api.ComplianceChecker
import com.ixtenix.compliance.api.data.SubjectData
import com.ixtenix.compliance.api.data.SubjectDataSource
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.config.AdvertisingIdImplementation
import sdk.config.SdkConfig
import sdk.config.StateListener
import subject.info.ComplianceResult
import subject.info.SubjectContext
import subject.info.VendorInfo

/**
 * Holds no configuration of its own; all lasting state is written into the core object, so two
 * instances of this class share that state.
 */
class ComplianceImpl : Compliance {

    /**
     * The cast runs when the instance is constructed and throws ClassCastException if the core
     * singleton is any other Compliance type.
     */
    private val compliance: ComplianceImpl2 = (com.a11.compliance.api.Compliance.instance as ComplianceImpl2)

    /**
     * Keyed by the caller's StateListener, so removeListener can find the exact
     * ConsentPreferenceAdapter that was added to the core's listener list.
     */
    private val listenerMap = HashMap<StateListener, ConsentStatusCallback>()
    private val resultMapper = ComplianceResultMapper()

    /**
     * Every check forwards to the core checker and converts the core result with resultMapper. The
     * isInAppPurchaseAllowed, isAppRatingAllowed and isContentAllowed checks do not pass their id
     * argument on, so their results do not depend on it.
     */
    private val checkerAdapter: ComplianceChecker = object : ComplianceChecker {

        override fun isAdsAllowed(sourceVendorId: String): ComplianceResult {
            return resultMapper.mapComplianceResult(compliance.checker.isAdsAllowed(sourceVendorId))
        }

        override fun isInAppPurchaseAllowed(vendorId: String?): ComplianceResult {
            return resultMapper.mapComplianceResult(compliance.checker.isInAppPurchaseAllowed())
        }

        override fun isAppRatingAllowed(vendorId: String?): ComplianceResult {
            return resultMapper.mapComplianceResult(compliance.checker.isAppRatingAllowed())
        }

        // Builds a VendorInfo from only the core vendor info's infoMap. resultMapper is not used
        // here.
        override fun getState(): VendorInfo {

                val data = compliance.checker.getVendorInfo()

                val dataAdapter = VendorInfo(
                    data.infoMap
                )
                return dataAdapter
            }

        override fun isContentAllowed(contentProviderId: String?): ComplianceResult {
            return resultMapper.mapComplianceResult(compliance.checker.isContentAllowed())
        }

        override fun isMarketingAllowed(): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isMarketingAllowed())

        override fun isAnalyticsAllowed(): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isAnalyticsAllowed())

        override fun isPushNotificationAllowed(vendorId: String): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isPushNotificationAllowed(vendorId))

        override fun isInterestBasedAdvertisingAllowed(vendorId: String?): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isInterestBasedAdvertisingAllowed(vendorId))

        override fun isAdvertisingUserDataSharingAllowed(sourceVendorId: String?): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isAdvertisingUserDataSharingAllowed(sourceVendorId))

        override fun isThirdPartyAnalyticsAllowed(vendorId: String?): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isThirdPartyAnalyticsAllowed(vendorId))

        override fun isThirdPartyUserAccountAllowed(vendorId: String?): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isThirdPartyUserAccountAllowed(vendorId))

        override fun isAllowedByDefault(): ComplianceResult =
            resultMapper.mapComplianceResult(compliance.checker.isAllowedByDefault())

    }

    /**
     * Exposes the core subjectDataStore through the SDK SubjectDataSource interface.
     */
    private val subjectDataAdapter = object : SubjectDataSource {

        // The safe call keeps null when the store returns null; otherwise the Boolean is negated.
        override fun isMinor() =
            compliance.subjectDataStore.isConsentGiven()?.not()

        override val subjectId: String?
            get() = compliance.subjectDataStore.vendorId

        // The requester argument is ignored. The store is always queried with the core's
        // InternalOrigin, and null from the store gives null here.
        override fun getSubjectData(requester: SubjectData.Origin.Internal): SubjectData? {
            val minSdoCheckerOrigin = com.a11.compliance.api.data.SubjectData.SubjectDataOrigin.InternalOrigin
            val subjectData =
                compliance.subjectDataStore.applyOrigin(minSdoCheckerOrigin)
            return subjectData?.run {

                // Only birthYear and gender are carried over into the SDK SubjectData.
                val gender = subjectData.gender
                val birthYear = subjectData.birthYear
                val obj = SubjectData(birthYear = birthYear, gender = gender)
                obj
            }
        }
    }

    /**
     * Opens preference settings on the main thread. It returns early when the controller refuses
     * or a request is already pending. Otherwise it either opens the only eligible collector
     * directly or launches a coroutine that renders a choice among several.
     */
    override fun showDialog(activity: Activity) {
        AppLogger.log("showPreferenceSettings")
        MainThreadGuard.assertMainThread()
        AppLogger.log("showPreferenceSettingsInternal")
        val consentRepository = compliance.preferenceSettingsController
        if (consentRepository.canShow()) {
            // preferencesPending prevents a second call from opening a second UI while one request
            // is still in progress.
            if (compliance.preferencesPending) {
                AppLogger.log("showPreferenceSettingsInternal - already showing, return")
            } else {
                compliance.preferencesPending = true
                // Any collector left over from an earlier request is cleaned up before the
                // renderer is reused.
                compliance.preferenceCollector?.cleanUp()

                val complianceAppComponent = compliance.complianceAppComponent
                val rendererController2 = complianceAppComponent.rendererController
                // Held weakly, so the renderer does not keep a finished Activity alive.
                rendererController2.activity = WeakReference(activity)

                consentRepository.rendererController = rendererController2

                val eligiblePreferenceCollectors =
                    consentRepository.getEligiblePreferenceCollectors()

                // With exactly one eligible collector, the chooser screen is skipped. An empty
                // list also falls into the else branch, which builds a chooser payload with no
                // collectors.
                if (eligiblePreferenceCollectors.size == 1) {
                    val id = eligiblePreferenceCollectors[0].id
                    val message = "Only [$id] PreferenceCollector available; showing it directly"
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log(message)
                    }

                    // The initiator is saved before collection starts, so the collection is
                    // recorded as started from preference settings.
                    consentRepository.sharedPreferences.setPreferenceCollectionInitiator(
                        "PREFERENCE_SETTINGS"
                    )
                    consentRepository.preferenceCollectorController.collectPreferences(
                        rendererController2,
                        id,
                        Initiator.PREFERENCE_SETTINGS,
                        true
                    )
                } else {

                    // Copies the stored payload and replaces only the collector list with the
                    // eligible ones; the regulation, preferences, vendor data and selected id are
                    // kept as they were.
                    val old = consentRepository.persistenceDataController.getPreferenceCollectorPayload()
                    val new = PreferenceCollectorPayload(
                        old.activeRegulation,
                        old.complianceModuleVersion,
                        eligiblePreferenceCollectors,
                        old.subjectPreferences,
                        old.complianceChecks,
                        old.nonIabVendors,
                        old.localStorage,
                        old.globalVendorList,
                        old.selectedPreferenceCollectorId
                    )

                    // The payload is wrapped under the fixed id shown and serialized with the
                    // repository's JSON parser before it is given to the coroutine.
                    val value = PreferenceCollectorData("preference-settings", new)
                    val jsonConfig = consentRepository.jsonParser.toJson(
                        PreferenceCollectorData::class.java,
                        value
                    )
                    // Rendering runs asynchronously on the repository scope, so showDialog returns
                    // before the chooser appears.
                    consentRepository.scope.launch(
                        block = { PreferenceSettingsShowCoroutine(
                            consentRepository,
                            jsonConfig,
                            rendererController2
                        ).run() }
                    )
                }
                // Recorded in both branches; the next showDialog calls cleanUp on this renderer.
                compliance.preferenceCollector = rendererController2
            }

        } else {
            // Refused requests leave preferencesPending and the current collector unchanged.
            AppLogger.log("showPreferenceSettingsInternal - can't show, returning...")
        }
    }

    /**
     * A fixed constant; it does not read anything from the core.
     */
    override val complianceConfigVersion: String get() {
        return "4.0.0"
    }

    /**
     * Only resets the core's collecting flag. Listeners and stored preferences stay in place.
     */
    override fun clear() {
        compliance.collecting = false
    }

    override fun isInitialized(): Boolean {
        if (AppLogger.enabled) {
            AppLogger.fileLogger.log("canShowPreferenceSettings")
        }

        // Reports whether preference settings can be shown, the same test showDialog applies
        // before opening anything.
        return compliance.preferenceSettingsController.canShow()
    }

    override val complianceChecker: ComplianceChecker get() {
        return checkerAdapter
    }

    override fun setRegulationId(regulationId: Int) {
        // Passes the id to saveSetting under the fixed key shown.
        compliance.sharedPreferences.saveSetting(regulationId, "O7Compliance_BirthYear")
    }

    override val subjectDataSource: SubjectDataSource
        get() = subjectDataAdapter

    override fun load(arg: Context) {
        // Nothing to load; configuration happens in init()
    }

    /**
     * Delegates straight to the core without a completion forwarder, unlike showConsentForm.
     */
    override fun collectPreferences(activity: Activity, preferenceCollectorId: String) {
        compliance.collectPreferences(activity, preferenceCollectorId)
    }

    /**
     * When privacy consent has already been passed, the listener is resumed at once without any
     * UI. Otherwise collection of the "all" collector runs, and the forwarder resumes the
     * listener.
     */
    override fun showConsentForm(activity: Activity, listener: ContinuationResumer) {
        val forwarder = EventForwarder(listener)
        if (compliance.sharedPreferences.isPrivacyConsentPassed()) {
            forwarder.forward()
        } else {
            compliance.collectPreferences(activity, "all", forwarder)
        }
    }

    /**
     * An unknown listener is a no-op. The main-thread assertion only runs when a wrapper was
     * actually found and removed.
     */
    override fun removeListener(listener: StateListener) {
        listenerMap.remove(listener)?.also {
            MainThreadGuard.assertMainThread()
            compliance.listeners.remove(it)
        }

    }

    /**
     * check throws IllegalStateException if the same listener is added twice. The wrapper is
     * stored in listenerMap before the core's listener list is touched.
     */
    override fun addListener(listener: StateListener) {
        check(!listenerMap.contains(listener))
        val adapter = ConsentPreferenceAdapter(resultMapper, listener)
        listenerMap[listener] = adapter
        adapter.let {
            MainThreadGuard.assertMainThread()

            compliance.listeners.add(it)

            // A fresh listener is told that collection is ready right away, on the core scope,
            // unless the core is paused for an ad refresh.
            if (!compliance.pausedForAdRefresh) {
                compliance.scope.launch(
                    block = { compliance.reportCollectionReady(it) }
                )
            }
        }
    }

    /**
     * Unlike init, this passes every field of the caller's context, including debug country and
     * region, to updateState.
     */
    override fun setCheckerCallback(subjectContext: SubjectContext) {
        // Copied field by field into the context the core keeps.
        val modelContext = SubjectContext(
            publisherProvidedId = subjectContext.publisherProvidedId,
            homeCountry = subjectContext.homeCountry,
            debug = subjectContext.debug,
            debugCountry = subjectContext.debugCountry,
            debugRegion = subjectContext.debugRegion
        )
        compliance.updateState(modelContext)
    }

    /**
     * Wires the core in a fixed order. Settings go first so the component can receive them.
     * Providers then fill the core's fields, and later steps read those fields, for example
     * checkerFactory at 452. Advertising-id and lifecycle hooks are attached afterwards. The
     * initial state update runs last.
     */
    override fun init(context: Context, complianceSettings: SdkConfig) {

        val uid = complianceSettings.publisherProvidedId

        // One-to-one mapping between the two enums; because the when is exhaustive, a new SDK
        // constant fails to compile until a case is added.
        val advertisingIdProvider = when (complianceSettings.advertisingIdImplementation) {
            AdvertisingIdImplementation.GOOGLE -> AdvertisingIdProvider.GOOGLE
            AdvertisingIdImplementation.AMAZON -> AdvertisingIdProvider.AMAZON
            AdvertisingIdImplementation.HUAWEI -> AdvertisingIdProvider.HUAWEI
            AdvertisingIdImplementation.AUTO -> AdvertisingIdProvider.AUTO
            AdvertisingIdImplementation.DISABLE -> AdvertisingIdProvider.DISABLE
        }

        val listener = complianceSettings.listener
        // With no listener in SdkConfig, no adapter is created and the core config gets null.
        val listener2 = listener?.let { ComplianceEventAdapter(it) }
        val legacyId = complianceSettings.gameId
        val sdkVersion = complianceSettings.sdkVersion
        val language = complianceSettings.appLanguage
        val testMode = complianceSettings.testMode
        val debugEnabled = complianceSettings.debugEnabled
        val verboseLogging = complianceSettings.verboseLogging

        // Each SdkConfig value is copied into the named AdvertisingConfig field shown here.
        val v1 = AdvertisingConfig(
            publisherId = uid,
            legacyId = legacyId,
            ownerId = sdkVersion,
            appLanguage = language,

            advertisingIdImplementation = advertisingIdProvider,
            isAgeRestrictedUser = testMode,
            optOut = debugEnabled,
            debugMode = verboseLogging,
            listener = listener2
        )

        // Test mode turns on logging and sends it to a "compliance" folder under the app's
        // external files directory.
        if (testMode) {
            AppLogger.enabled = true
            var dir2 = context.getExternalFilesDir(null)?.absolutePath
            // getExternalFilesDir returns null when external storage is unavailable, so the path
            // is built from the package name. Below API 30 it is based on the storage root, and
            // from API 30 on it uses the fixed /sdcard form, which is also the fallback if the
            // lookup throws.
            if (dir2 == null) {
                val packageName = context.packageName
                dir2 = try {
                    if (Build.VERSION.SDK_INT < 30) {
                        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + packageName + "/files"
                    } else {
                        "/sdcard/Android/data/$packageName/files"
                    }
                } catch (e2: java.lang.Exception) {
                    "/sdcard/Android/data/$packageName/files"
                }
            }
            // File writing runs on Dispatchers.IO, away from the caller's thread.
            AppLogger.fileLogger =
                FileLogger(File(dir2, "compliance"), Dispatchers.IO)
        }

        val settingsValue = SettingsValue(v1)
        compliance.complianceSettingsRepository = settingsValue

        val coreComponent = AppComponent.instance
        val complianceSettingsRepository = compliance.complianceSettingsRepository
        // The component is created only once per process. A later init updates
        // complianceSettingsRepository but reuses the component built with the first context,
        // settings and listener.
        if (ComponentHolder.instance == null) {
            ComponentHolder.instance = ComplianceAppComponent(
                context, coreComponent,
                compliance,
                compliance,
                compliance,
                complianceSettingsRepository,
                v1.listener,
                (coreComponent as AppComponentImpl).networkRepository
            )
        }

        // The non-null assertion holds because the branch above fills the holder when it is empty.
        val complianceAppComponent2 = ComponentHolder.instance!!
        val complianceAppComponent = complianceAppComponent2
        compliance.complianceAppComponent = complianceAppComponent2

        // The core's scope, dispatcher, parser, preferences, evaluator and collector controller
        // are all taken from the component's providers.
        compliance.scope = complianceAppComponent2.scopeProvider.get()
        compliance.defaultDispatcher = complianceAppComponent2.defaultDispatcherProvider.get()

        compliance.collectionStore = complianceAppComponent2.jsonParserProvider.get()

        compliance.sharedPreferenceDataProvider = complianceAppComponent2.sharedPreferencesProvider.get()
        compliance.checkerFactory = complianceAppComponent2.evaluatorProvider.get()
        compliance.preferenceCollectorController =
            complianceAppComponent2.preferenceCollectorController

        val coreComponent2 = complianceAppComponent.coreComponent as AppComponentImpl
        val context1 = coreComponent2.context
        // The preference settings controller is built from the same providers, plus the context
        // the core component holds.
        val consentRepository2 = PreferenceCollectorPresenter2(
            complianceAppComponent2.sharedPreferencesProvider.get(),
            complianceAppComponent2.persistenceDataControllerProvider.get(),
            complianceAppComponent2.preferenceCollectorController,
            complianceAppComponent2.evaluatorProvider.get(),
            complianceAppComponent2.complianceImpl,
            complianceAppComponent2.settingsRepository,
            complianceAppComponent2.jsonParserProvider.get(),
            complianceAppComponent2.scopeProvider.get(),
            context1
        )

        compliance.preferenceSettingsController = consentRepository2
        compliance.iabDataVisibilityUpdater = IabDataVisibilityUpdater(
            complianceAppComponent2.advertisingIdInfoManagerProvider.get(),
            complianceAppComponent2.evaluatorProvider.get(),
            complianceAppComponent2.sharedPreferencesProvider.get()
        )
        // Each provider must return a non-null updater; a null throws NullPointerException and
        // stops init.
        val updaters = ArrayList<VendorListUpdater>(3)
        val first = complianceAppComponent2.firstUpdaterProvider.get()
        if (first == null) {
            throw java.lang.NullPointerException("Set contributions cannot be null")
        }
        updaters.add(first)
        val second = complianceAppComponent2.secondUpdaterProvider.get()
        if (second == null) {
            throw java.lang.NullPointerException("Set contributions cannot be null")
        }
        updaters.add(second)
        val third = complianceAppComponent2.thirdUpdaterProvider.get()
        if (third == null) {
            throw java.lang.NullPointerException("Set contributions cannot be null")
        }
        updaters.add(third)

        // HashSet removes duplicates, so if two providers return equal updaters the set holds
        // fewer than three. The result is read-only.
        val from: Set<VendorListUpdater> = if (updaters.isEmpty()) {
            Collections.emptySet()
        } else if (updaters.size == 1) {
            Collections.singleton(updaters[0])
        } else {
            Collections.unmodifiableSet(HashSet(updaters))
        }

        // The controller gets the updater set together with connectivity, event sink and
        // persistence dependencies from the component.
        val updateStateController = UpdateStateController(
            complianceAppComponent2.scopeProvider.get(),
            complianceAppComponent2.updateStateListener,
            complianceAppComponent2.sharedPreferencesProvider.get(),
            complianceAppComponent2.persistenceDataControllerProvider.get(),
            complianceAppComponent2.eventSinkProvider.get(),
            complianceAppComponent2.connectivityObserverProvider.get(),
            from
        )

        compliance.stateUpdater = updateStateController
        compliance.preferences = complianceAppComponent2.preferencesProvider.get()
        compliance.advertisingIdInfoManager = complianceAppComponent2.advertisingIdInfoManagerProvider.get()

        // Process-wide lifecycle, not an Activity's, so the observer added below follows the app
        // going to foreground and background.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        compliance.processLifecycle = lifecycle

        val statusCallback = compliance.subjectDataStore
        val factory = compliance.checkerFactory
        // Built from the subject store and the checker factory assigned earlier in this method.
        val useCase = AgeLimitChangeTracker(statusCallback, factory)
        compliance.preferenceStateController = useCase

        // Registered before the refresh, so the core can receive the advertising id that
        // refreshAdvertisingId obtains.
        compliance.advertisingIdInfoManager.listeners.addSynchronized(compliance)

        compliance.advertisingIdInfoManager.refreshAdvertisingId()

        compliance.processLifecycle.addObserver(compliance)

        // An empty publisherId skips the initial state update, and nothing is loaded until state
        // is set later. The core's subject context has no field for legacyId.
        if (uid.length > 0) {
            // Only the publisher id is passed here; the other SubjectContext fields are left at
            // their defaults.
            compliance.updateState(SubjectContext(publisherProvidedId = v1.publisherId))
        } else {
            // Without test mode or other enabled logging, an empty UID is skipped silently.
            if (AppLogger.enabled) {
                AppLogger.fileLogger.log("Loading compliance configuration failed. Invalid UID parameter detected. Call updateState() with proper values.")
            }
        }
    }

}
