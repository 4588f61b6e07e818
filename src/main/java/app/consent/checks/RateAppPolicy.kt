/*
 * Extends the opt-out checker so that screen recording is permitted outright and the rate-app
 * check is built from RATE_APP with globalOptOut set to false; every other check is inherited
 * unchanged from OptOutComplianceChecker.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.evaluation.EvaluatorFactory
import app.compliance.persistence.PersistenceDataController
import app.consent.model.CheckResult
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider

class RateAppPolicy(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    evaluatorFactory: EvaluatorFactory
) : OptOutComplianceChecker(advertisingIdInfoManager, persistenceDataController, sharedPreferencesData, evaluatorFactory) {

    override fun screenRecording(): CheckResult {
        return CheckResult(allowed = true)
    }

    /**
     * Only globalOptOut is overridden; the remaining createResultForCheck parameters use their
     * defaults.
     */
    override fun rateApp(): CheckResult {
        return createResultForCheck(
            ComplianceChecks.RATE_APP,
            globalOptOut = false
        )
    }

}
