package app.compliance.persistence

import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleConfig
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorPayload
import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor

/**
 * Allows storing and reading the compliance module data.
 */
interface PersistenceDataController {

    /**
     * Built on each call from the stored config, the vendor lists and the shared preferences, not
     * read back as one saved object.
     */
    fun getPreferenceCollectorPayload(): PreferenceCollectorPayload
    fun getComplianceModuleConfig(): ComplianceModuleConfig

    /**
     * Persists the preference collector payload
     *
     * @param preferenceCollectorPayload the payload to persist
     */
    suspend fun persistPreferenceCollectorPayload(preferenceCollectorPayload: PreferenceCollectorPayload)

    /**
     * Persists the compliance module config without the need to update the whole payload.
     */
    suspend fun persistComplianceModuleConfig(config: ComplianceModuleConfig)

    /**
     * The current config encoded as a JSON string.
     */
    fun getComplianceModuleConfigJson(): String

    fun getGlobalVendorList(): GlobalVendorList

    /**
     * Persists the globalVendorList.
     */
    suspend fun persistGlobalVendorList(gvl: GlobalVendorList)

    /**
     * Vendors kept apart from the global vendor list.
     */
    fun getNonIabVendors(): List<NonIabVendor>
}
