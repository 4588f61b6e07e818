/*
 * Decides when the compliance configuration should be fetched again, and performs that fetch.
 * shouldUpdateState asks for an update in four cases: the stored home country differs from the
 * subject's, a day has passed since the stored update time, the app's version code rose above the
 * stored one, or the debug flag is set. doUpdate posts the locally built config JSON to the
 * evaluate endpoint through RetryUtils and parses the reply. Only after that does it store the
 * country, the time, the config, a derived compliance mode and the current version code.
 * BaseUpdater wraps doUpdate with analytics and turns an exception here into a false result.
 */
package app.updater

import analytics2.DataType
import analytics2.EventSink
import analytics2.UpdateResult
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import app.compliance.core.AppLogger
import app.compliance.core.getPackageInfoCompat
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import subject.info.SubjectContext
import com.ixtenix.felis.core.networking.NetworkingClient.HttpMethod
import app.preference.PreferenceCollectorController
import app.state.RetryUtils
import com.a11.compliance.api.service.networking.NetworkingService
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleConfig
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.data.internal.sharedpreferences.getString2
import java.util.concurrent.TimeUnit

internal class ComplianceStateUpdater(
    analytics: EventSink,
    jsonParser: JsonParser,
    private val networkingService: NetworkingService,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val persistenceDataController: PersistenceDataController,
    private val preferenceCollectorController: PreferenceCollectorController,
    private val context: Context
) : BaseUpdater(analytics, sharedPreferencesDataProvider,jsonParser) {

    override val updateInterval = UpdateInterval.FIRST
    override val dataType = DataType.COMPLIANCE_MODULE_PAYLOAD
    /**
     * One day, 86,400,000 ms, compared against the time since the stored update.
     */
    private val maxAgeMillis = TimeUnit.DAYS.toMillis(1)
    override suspend fun shouldUpdateState(subjectContext: SubjectContext): Boolean {
        AppLogger.log("ComplianceStateUpdater:shouldUpdateState")

        val localHomeCountry = sharedPreferencesDataProvider.getString2("O7Compliance_HomeCountry")
        // Kotlin's == compares nullable strings, so two null countries count as the same.
        val isSameCountry = (subjectContext.homeCountry == localHomeCountry)

        val prefs =
            sharedPreferencesDataProvider.getPreferencesForKey("O7Compliance_DataUpdateTimeSPKey")

        val isTimeLimitElapsed = isTimeLimitElapsed(prefs)

        // A missing stored value reads as 0, so any positive current version code counts as an
        // upgrade.
        val lastKnownVersionCode = sharedPreferencesDataProvider.getPreferencesForKey("O7Compliance_LastKnownVersionCode")
            .getLong("O7Compliance_LastKnownVersionCode", 0L)
        // getVersionCode falls back to 1 on error, which still exceeds a stored 0.
        val currentVersionCode: Long = getVersionCode()
        val isAppUpgraded = if (currentVersionCode > lastKnownVersionCode) {
            AppLogger.log("app upgrade detected, previous VC = $lastKnownVersionCode, new VC = $currentVersionCode")
            true
        } else {
            false
        }

        val isRefreshedViaDebug = subjectContext.debug


        // Skipping the update needs all four conditions at once; any single one forces a fetch.
        if (isSameCountry && !isTimeLimitElapsed && !isAppUpgraded && !isRefreshedViaDebug) {
            AppLogger.log("ComplianceStateUpdater:shouldUpdateState = FALSE")
            return false
        } else {
            AppLogger.log(
                "ComplianceStateUpdater:shouldUpdateState TRUE - " +
                        "isTimeLimitElapsed = $isTimeLimitElapsed, " +
                        "homeCountry [local - $localHomeCountry, native - ${subjectContext.homeCountry}], " +
                        "isAppUpgraded = $isAppUpgraded, " +
                        "isRefreshedViaDebug = $isRefreshedViaDebug"
            )
            return true
        }
    }
    private fun isTimeLimitElapsed(sharedPreferences: SharedPreferences): Boolean {
        val lastUpdateTimeMillis = sharedPreferences.getLong("O7Compliance_DataUpdateTimeSPKey", 0)

        // Return true if we've never fetched
        if (lastUpdateTimeMillis < 0) {
            AppLogger.log("isTimeLimitElapsed - Exit - not yet updated")
            return true
        }

        val now = System.currentTimeMillis()
        // With a stored time 30 hours old, elapsed is 108,000,000 ms, at least maxAgeMillis, so
        // this returns true; with no stored time the default 0 makes elapsed equal to now, also
        // true.
        val elapsedTimeMillis = now - lastUpdateTimeMillis
        AppLogger.log("isTimeLimitElapsed - elapsedTime seconds = ${TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis)} / $maxAgeMillis")
        return elapsedTimeMillis >= maxAgeMillis
    }

    override suspend fun doUpdate(subjectContext: SubjectContext): UpdateResult {
        AppLogger.log("ComplianceStateUpdater:doUpdate")

        // The body and headers are built inside the block passed to RetryUtils, so they are
        // rebuilt whenever that block runs; its result is the response stream.
        val inputStream = RetryUtils.retryWithBackoff {

            val body = persistenceDataController.getComplianceModuleConfigJson()

            AppLogger.log("updateState - internal preferences = " + sharedPreferencesDataProvider.getAllPreferences())
            AppLogger.log("updateState - non iab vendors = " + persistenceDataController.getNonIabVendors())
            AppLogger.log("updateState - body = $body")

            // Only non-null context values become headers, so an absent home country, debug
            // country or region sends no header.
            val headers = mutableMapOf<String, String>().apply {
                subjectContext.homeCountry?.let { put("hC", it) }
                subjectContext.debugCountry?.let { put("cCO", it) }
                subjectContext.debugRegion?.let { put("regionOverride", it) }
            }

                        networkingService.fetch(
                            httpMethod = HttpMethod.POST,
                            url = "/rest/compliance/v1/evaluate",
                            raw = body,
                            headers = headers,
                            appId = "APP_ID_PLACEHOLDER"
                        )
                    }

        // The !! throws if the parser yields null; BaseUpdater then reports the failure as OTHER
        // and returns false.
        val complianceModuleConfig = parseJson(inputStream, ComplianceModuleConfig::class.java)!!
        AppLogger.log("ComplianceStateUpdater:updateState - Success - complianceModuleConfig = $complianceModuleConfig")
        // Saved once the evaluation has answered, so a failed request leaves a country change to
        // be seen by a later check.
        sharedPreferencesDataProvider.saveSetting(subjectContext.homeCountry, "O7Compliance_HomeCountry")
        // Stored after a successful parse, so the one-day window in isTimeLimitElapsed restarts
        // only on success.
        sharedPreferencesDataProvider.saveSetting(System.currentTimeMillis(), "O7Compliance_DataUpdateTimeSPKey")
        persistenceDataController.persistComplianceModuleConfig(complianceModuleConfig)

        // Reads the config back from persistence instead of using the parsed object. A null
        // collector list gives false, which leads to UNPROTECTED.
        val mandatoryPrefCollector = persistenceDataController.getComplianceModuleConfig().subjectPreferenceCollectors
            ?.any { collector ->
                collector.mandatoryToShow && collector.show && preferenceCollectorController.isReadyForCollection(collector)
            } ?: false

        // PROTECTED only when at least one collector is mandatory, shown and ready for collection.
        val complianceMode = if (mandatoryPrefCollector) {
            ComplianceMode.PROTECTED
        } else {
            ComplianceMode.UNPROTECTED
        }

        sharedPreferencesDataProvider.saveSetting(complianceMode.name, "O7ComplianceEvent_ComplianceMode")
        // Written last, so an upgrade keeps triggering updates until a fetch gets this far.
        sharedPreferencesDataProvider.saveSetting(getVersionCode(), "O7Compliance_LastKnownVersionCode")

        return UpdateResult.REMOTE
    }

    /**
     * Uses longVersionCode from API 28 (P) onward and the int versionCode widened to Long before
     * that; any exception yields 1.
     */
    fun getVersionCode(): Long {
        return try {
            val pm: PackageManager = context.packageManager
            val packageName: String = context.packageName
            val pInfo = pm.getPackageInfoCompat(packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode
            else pInfo.versionCode.toLong()
        } catch (e: Exception) {
            1
        }
    }
}
