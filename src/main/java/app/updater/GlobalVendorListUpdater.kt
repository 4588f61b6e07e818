/*
 * Decides whether the stored global vendor list needs replacing and, when it does, downloads and
 * stores a new one. shouldUpdateState returns false unless the stored compliance module config has
 * a collector with id consent_tcf20. When the stored list has no vendorListVersion, it first seeds
 * storage from the bundled globalVendorList.json asset, and the later non-null read of
 * vendorListVersion relies on this. It then compares the collector payload's "pV" and "gVLV"
 * numbers with the stored tcfPolicyVersion and vendorListVersion. doUpdate fetches the "gVLU"
 * address with retries, parses the response and persists it.
 */
package app.updater

import android.content.Context
import android.content.res.AssetManager
import analytics2.DataType
import analytics2.EventSink
import analytics2.UpdateResult
import app.compliance.core.AppLogger
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import subject.info.SubjectContext
import com.ixtenix.felis.core.networking.NetworkingClient.HttpMethod
import app.state.RetryUtils
import com.a11.compliance.api.service.networking.NetworkingService
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class GlobalVendorListUpdater(
    analytics: EventSink,
    private val context: Context,
    private val networkingService: NetworkingService,
    sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val persistenceController: PersistenceDataController,
    private val jsonParser: JsonParser,
    private val storageDispatcher: CoroutineDispatcher,
) : BaseUpdater(
    analytics,
    sharedPreferencesDataProvider,
    jsonParser,
) {

    override val updateInterval: UpdateInterval = UpdateInterval.SECOND
    override val dataType: DataType = DataType.GDPR_TCF20_GLOBAL_VENDOR_LIST

    /**
     * Checks pV and gVLV remote and local to decide if we need the new GVL
     *
     * @return true if there is a new GVL to update
     */
    override suspend fun shouldUpdateState(subjectContext: SubjectContext): Boolean {
        if (AppLogger.enabled) AppLogger.fileLogger.log("GlobalVendorListUpdater:shouldUpdateState")
        // Returning here skips both seeding and fetching, so an app without this collector never
        // touches the stored list.
        if (findTcfCollector() == null) {
            if (AppLogger.enabled) AppLogger.fileLogger.log("shouldUpdateState - TCF v2.0 consent tool not present")
            return false
        }

        // initializing persistence data with application assets/globalVendorList.json
        // wait for the initialization to be complete
        if (persistenceController.getGlobalVendorList().vendorListVersion == null) {
            persistLocalFile()
        }

        val localTcfPolicyVersion: Int = persistenceController.getGlobalVendorList().tcfPolicyVersion
        // Moshi reads payload numbers as Double.
        val remoteTcfPolicyVersion = (findTcfCollector()?.payload?.get("pV") as? Number)?.toInt()
        // A remote 3 against a local 2 returns true; a missing or non-numeric "pV" gives null and
        // falls through to the list version check.
        if (remoteTcfPolicyVersion != null && remoteTcfPolicyVersion > localTcfPolicyVersion) {
            val message = "GlobalVendorListUpdater:shouldUpdateState = TRUE - localTcfPolicyVersion = $localTcfPolicyVersion, remoteTcfPolicyVersion = $remoteTcfPolicyVersion"
            if (AppLogger.enabled) AppLogger.fileLogger.log(message)
            return true
        }

        // Only reached when the policy check did not trigger. For example, remote 150 against
        // local 149 updates, while equal versions do not.
        val localGvlVersion: Int = persistenceController.getGlobalVendorList().vendorListVersion!!
        val remoteGvlVersion = (findTcfCollector()?.payload?.get("gVLV") as? Number)?.toInt()
        if (remoteGvlVersion != null && remoteGvlVersion > localGvlVersion) {
            val message = "GlobalVendorListUpdater:shouldUpdateState = TRUE - localGvlVersion = $localGvlVersion, remoteGvlVersion = $remoteGvlVersion"
            if (AppLogger.enabled) AppLogger.fileLogger.log(message)
            return true
        }

        if (AppLogger.enabled) AppLogger.fileLogger.log("GlobalVendorListUpdater:shouldUpdateState = FALSE - local versions are higher")
        return false
    }

    override suspend fun doUpdate(subjectContext: SubjectContext): UpdateResult {
        if (AppLogger.enabled) AppLogger.fileLogger.log("GlobalVendorListUpdater:doUpdate")
        // Fetch the remote global vendor list, retrying with backoff
        val inputStream = RetryUtils.retryWithBackoff {
            networkingService.fetch(
                HttpMethod.GET,
                getRemoteGvlUrl()!!,
            )
        }
        // A null parse result throws here before persisting, so the previously stored list stays
        // in place.
        val globalVendorList = parseJson(inputStream, GlobalVendorList::class.java)!!
        persistenceController.persistGlobalVendorList(globalVendorList)
        // Every successful pass reports REMOTE, because this path only ever stores downloaded
        // data.
        return UpdateResult.REMOTE
    }

    fun findTcfCollector(): SubjectPreferenceCollector? {
        val collectors: List<SubjectPreferenceCollector>? =
            persistenceController.getComplianceModuleConfig().subjectPreferenceCollectors
        // Reads the stored config on each call, so config changes are seen. Gives null when the
        // config has no collector list or no entry matches the id.
        return collectors?.find { it.id == "consent_tcf20" }
    }

    private fun getRemoteGvlUrl(): String? {
        val collector = findTcfCollector()
        // A null payload yields a null address, which the non-null assertion in doUpdate turns
        // into an exception.
        return collector?.payload?.let { it["gVLU"] as String }
    }

    /**
     * Reads the bundled global vendor list asset and persists it
     */
    private suspend fun persistLocalFile() {
        // The caller suspends until the write finishes, so the version reads that follow in
        // shouldUpdateState see the seeded list.
        withContext(storageDispatcher) {
            val json = readFile(context.resources.assets, "globalVendorList.json")
            val globalVendorList = jsonParser.fromJson(GlobalVendorList::class.java, json)!!
            persistenceController.persistGlobalVendorList(globalVendorList)
        }
    }

    /**
     * Reads the whole asset as UTF-8 text; use closes the reader even if reading throws.
     */
    private fun readFile(assetManager: AssetManager, fileName: String): String =
        assetManager.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
