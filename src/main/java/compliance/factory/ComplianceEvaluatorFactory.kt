/*
 * Builds a fresh compliance checker on every request, choosing its class from the regulation in
 * force. The stored compliance mode is read first: PROTECTED mode ignores the persisted module
 * config and forces DEFAULT, and any other mode uses the config's regulations, falling back to
 * DEFAULT when that value is null. Every branch gets the same advertising, persistence,
 * preferences and base factory dependencies, and only the default checker also receives the
 * settings value.
 */
package compliance.factory

import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.persistence.model.Regulations
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.base.BaseComplianceChecker
import app.compliance.callbacks.SettingsValue
import advertising2.AdvertisingIdInfoManager
import app.compliance.persistence.PersistenceDataController
import app.compliance.ComplianceEvaluatorFactoryBase
import com.a11.compliance.core.data.internal.persistence.model.regulations
import compliance.checker.CcpaComplianceChecker
import compliance.checker.CoppaComplianceChecker
import compliance.checker.DefaultComplianceChecker
import compliance.checker.GdprComplianceChecker
import compliance.checker.LgpdComplianceChecker
import compliance.checker.PiplComplianceChecker
import compliance.checker.RotwComplianceChecker

internal class ComplianceEvaluatorFactory(
    private val complianceSettingsRepository: SettingsValue,
    private val advertisingIdInfoManager: AdvertisingIdInfoManager,
    private val persistenceDataController: PersistenceDataController,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val evaluatorFactory: ComplianceEvaluatorFactoryBase
) : EvaluatorProvider {

    /**
     * Nothing is cached, so a change to the stored mode or the persisted config shows up on the
     * next call. For example, switching the mode to PROTECTED makes the next call return a
     * DefaultComplianceChecker even when the config names GDPR.
     */
    override fun getEvaluator(): BaseComplianceChecker {
        val complianceMode = sharedPreferencesDataProvider.getComplianceMode()
        // PROTECTED takes priority over whatever regulation the config holds, so the config is not
        // read at all in that mode.
        val regulations = if (complianceMode == ComplianceMode.PROTECTED) {
            Regulations.DEFAULT
        } else persistenceDataController.getComplianceModuleConfig().regulations ?: Regulations.DEFAULT

        // The when is used as an expression with no else branch, so each Regulations value must
        // have its own branch here for the code to compile.
        return when (regulations) {
            Regulations.PIPL -> PiplComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            Regulations.GDPR -> GdprComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            Regulations.LGPD -> LgpdComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            Regulations.COPPA -> CoppaComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            Regulations.CCPA -> CcpaComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            Regulations.ROTW -> RotwComplianceChecker(
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
            // DEFAULT is reached three ways: set explicitly in the config, forced by PROTECTED
            // mode, or used as the fallback for a null config value.
            Regulations.DEFAULT -> DefaultComplianceChecker(
                complianceSettingsRepository,
                advertisingIdInfoManager,
                persistenceDataController,
                sharedPreferencesDataProvider,
                evaluatorFactory
            )
        }
    }
}
