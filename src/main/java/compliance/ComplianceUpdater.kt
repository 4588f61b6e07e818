package compliance

import android.content.Context
import androidx.lifecycle.Observer
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import app.config5.CountryManager
import app.device.EnvironmentInfo
import app.factory.MetricsSink
import app.lazy.LogUtils
import app.util.AppStoreGroups
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.info.AppBuildType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sdk.config.SdkConfig
import sdk.config.StateListener
import subject.info.SubjectContext
import subject.info.SubjectInfoKey

/**
 * Keeps [Compliance] updated with the current country codes when config results arrive,
 * and refreshes config when the app age limit preference changes.
 */
class ComplianceUpdater(
    private val context: Context,
    private val countryManager: CountryManager,
    private val config: Config,
    private val compliance: Compliance,
    private val complianceEvents: ComplianceEventForwarder,
    private val environmentInfo: EnvironmentInfo,
    private val performanceTracker: MetricsSink,
    private val scope: CoroutineScope
): Observer<ConfigResult>, StateListener {


    /**
     * Starts the compliance SDK with the host's uid and language, its events going to
     * [complianceEvents], then updates its state once a config is available. Every build type
     * other than RELEASE starts it in test mode. A China store build's pages (its privacy consent
     * first) do not wait for the uid. The program's start runs this under the "ProvideCompliance"
     * trace.
     */
    internal fun startCompliance() {
        val testMode = environmentInfo.getAppBuildType() != AppBuildType.RELEASE
        val settings = SdkConfig("", "", environmentInfo.uid, environmentInfo.appLanguage, testMode = testMode,
            debugEnabled = AppStoreGroups.isChinaGeneral(context), listener = complianceEvents)
        compliance.init(context, settings)
        initializeCompliance()
    }

    /**
     * Updates the compliance state once a config is available.
     */
    internal fun initializeCompliance() {
        // Returns at once; compliance is initialized only if loadConfig yields a config.
        scope.launch {
            val configCurrent = config.loadConfig()
            if (configCurrent != null) {
                updateComplianceState()
            }
        }
    }

    private suspend fun updateComplianceState() {
        // The GDPR check uses the detected country code, while the CCPA check uses the country the
        // user chose. The SDK's publisher-provided id is the host's uid.
        val gdpr = environmentInfo.countryCode
        val ccpa = countryManager.getUserChosenCountryCode()
        val checker = SubjectContext(environmentInfo.fetchUid(), ccpa)
        LogUtils.logger.debug("Initializing compliance with checker data, gdpr: $gdpr, ccpa: $ccpa, $checker")
        compliance.setCheckerCallback(checker)
    }

    override fun onError() {}
    override fun onStart() {}
    override fun onStop() {}
    override fun onItemsLoaded(changedPreferences: ArrayList<*>) {
        // Only an age-limit preference change triggers a refresh, and only once a config exists.
        if (changedPreferences.contains(SubjectInfoKey.CURRENT_APP_AGE_LIMIT_PASSED_VALUE)) {
            scope.launch {
                val configCurrent = config.loadConfig()
                if (configCurrent != null) {
                    config.refresh(PendingRefreshReason.ComplianceChange)
                }
            }
        }
    }

    /**
     * Empty results are ignored. Success always re-initializes compliance, while Failure does so
     * only when a config is already available.
     */
    override fun onChanged(value: ConfigResult) {
        if (value is ConfigResult.Success || value is ConfigResult.Failure) {
            scope.launch {
                if (value is ConfigResult.Failure) {
                    // If we still have no config to work with on failure, don't update compliance this time
                    val configCurrent = config.loadConfig()
                    if (configCurrent == null) {
                        return@launch
                    }
                }
                updateComplianceState()
            }
        }
    }
}
