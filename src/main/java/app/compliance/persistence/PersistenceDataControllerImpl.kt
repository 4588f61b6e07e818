package app.compliance.persistence

import app.compliance.core.AppLogger
import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleConfig
import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleData
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorPayload
import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.storage.ComplianceStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

public class PersistenceDataControllerImpl(
    private val configFileStorage: ComplianceStorage,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val jsonParser: JsonParser,
    scope: CoroutineScope,
    private val storageDispatcher: CoroutineDispatcher
) : PersistenceDataController {

    /**
     * Serializes each change-then-store sequence so that two writes cannot interleave on the
     * shared module data. Getters do not take it.
     */
    private val mutex = Mutex()

    /**
     * Read from storage once. Every later call returns this same object, and the persist methods
     * change it in place before writing all of it back.
     */
    private val moduleData by lazy {
        configFileStorage.getModuleData()
    }

    /**
     * Warms the lazy load on the storage dispatcher. The time taken is logged only when file
     * logging is on.
     */
    init {
        scope.launch(storageDispatcher) {
            val startTs = System.currentTimeMillis()
            getComplianceModuleData()

            val endTs = System.currentTimeMillis()
            val message = "Preloading PersistenceDataControllerImpl took ${endTs - startTs} ms"
            if (AppLogger.fileLoggingEnabled) {
                AppLogger.fileLogger.log(message)
            }
        }
    }

    override fun getComplianceModuleConfig(): ComplianceModuleConfig {
        return getComplianceModuleData().config
    }

    override suspend fun persistComplianceModuleConfig(config: ComplianceModuleConfig) {
        withContext(storageDispatcher) {
            mutex.withLock {
                getComplianceModuleData().config = config
                configFileStorage.storeModuleData(getComplianceModuleData())
            }
        }
    }

    override fun getComplianceModuleConfigJson(): String {
        val config = getComplianceModuleData().config
        return jsonParser.toJson(ComplianceModuleConfig::class.java, config)
    }

    override fun getGlobalVendorList(): GlobalVendorList {
        return getComplianceModuleData().globalVendorList
    }

    override suspend fun persistGlobalVendorList(gvl: GlobalVendorList) {
        withContext(storageDispatcher) {
            mutex.withLock {
                getComplianceModuleData().globalVendorList = gvl
                configFileStorage.storeModuleData(getComplianceModuleData())
            }
        }
    }

    /**
     * Assembled without the mutex, so it reflects whatever the cached data holds at that moment.
     */
    override fun getPreferenceCollectorPayload(): PreferenceCollectorPayload {
        val config = getComplianceModuleConfig()
        val nonIabVendors = getNonIabVendors()
        val specificPreference = sharedPreferencesDataProvider.getAllPreferences()
        val globalVendorList = getComplianceModuleData().globalVendorList

        return PreferenceCollectorPayload(
            config.activeRegulation,
            config.complianceModuleVersion,
            config.subjectPreferenceCollectors,
            config.subjectPreferences,
            config.complianceChecks,
            nonIabVendors,
            specificPreference,
            globalVendorList
        )
    }

    override fun getNonIabVendors(): List<NonIabVendor> {
        // When no vendor list is stored, callers get an empty list, never null.
        return getComplianceModuleData().nonIabVendorList ?: arrayListOf()
    }

    override suspend fun persistPreferenceCollectorPayload(preferenceCollectorPayload: PreferenceCollectorPayload) {
        withContext(storageDispatcher) {
            val message = "persistPreferenceCollectorPayload: $preferenceCollectorPayload"
            if (AppLogger.fileLoggingEnabled) {
                AppLogger.fileLogger.log(message)
            }

            // Persist all other in file:
            mutex.withLock {

                // Persist nonIabVendors list to file:
                preferenceCollectorPayload.nonIabVendors?.let {
                    getComplianceModuleData().nonIabVendorList = it
                }

                // Persist new version of the config
                val config = getComplianceModuleData().config

                val subjectPreferences = preferenceCollectorPayload.subjectPreferences
                val newConfig = ComplianceModuleConfig(
                    preferenceCollectorPayload.activeRegulation,
                    preferenceCollectorPayload.complianceModuleVersion,
                    preferenceCollectorPayload.subjectPreferenceCollectors,
                    subjectPreferences,
                    preferenceCollectorPayload.complianceChecks
                )
                getComplianceModuleData().config = newConfig

                // Persist new version of the global vendor list
                preferenceCollectorPayload.globalVendorList?.let {
                    getComplianceModuleData().globalVendorList = it
                }
                // Writes the whole module data, including the vendor changes above, in one store.
                configFileStorage.storeModuleData(getComplianceModuleData())
            }

            // Persist local storage to shared preferences:
            preferenceCollectorPayload.localStorage?.let {
                val shared1 = sharedPreferencesDataProvider.getPublicPreferencesAfterInit()
                // Each waitInitStep runs before the next preference set is read, so the three
                // reads happen in this order.
                sharedPreferencesDataProvider.waitInitStep()
                val shared2 = sharedPreferencesDataProvider.privateSharedPreferences
                sharedPreferencesDataProvider.waitInitStep()
                val shared3 = sharedPreferencesDataProvider.specificSharedPrefs
                sharedPreferencesDataProvider.saveValues(shared1, shared2, shared3, it)
            }
        }
    }

    private fun getComplianceModuleData(): ComplianceModuleData = moduleData
}
