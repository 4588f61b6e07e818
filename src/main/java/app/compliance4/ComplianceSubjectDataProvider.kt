/*
 * Supplies a subject's birth year, gender, consent state and regulation name to SubjectDataStore
 * callers. The regulation name comes from the persisted module config. Consent and data access
 * come from an evaluator that is requested again from the provider on each call.
 */
package app.compliance4

import app.compliance.core.AppLogger
import app.compliance.persistence.PersistenceDataController
import com.a11.compliance.api.data.SubjectData
import com.a11.compliance.api.data.SubjectDataStore
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import compliance.factory.EvaluatorProvider
import compliance2.ComplianceDataSource
import com.a11.compliance.core.data.internal.persistence.model.regulations

class ComplianceSubjectDataProvider(
    private val internalSubjectPreferenceData: ComplianceDataSource,
    private val dataController: PersistenceDataController,
    private val checkerFactory: EvaluatorProvider,
): SubjectDataStore {
    /**
     * Falls back to "DEFAULT" when the config has no regulations set.
     */
    override val vendorId: String
        get() = dataController.getComplianceModuleConfig().regulations?.name ?: "DEFAULT"

    /**
     * Consent is reported as the result of the age limit check, and any null from the evaluator
     * passes through unchanged.
     */
    override fun isConsentGiven(): Boolean? =
        checkerFactory.getEvaluator().checkPassed(ComplianceChecks.AGE_LIMIT_PASSED)

    override fun applyOrigin(requester: SubjectData.SubjectDataOrigin.InternalOrigin): SubjectData? {
        return when (requester) {
            is SubjectData.SubjectDataOrigin.InternalOrigin -> {
                val checker = checkerFactory.getEvaluator()
                val ageLimitResult = checker.getSubjectDataAccess()
                // The data is returned only when subject data access is allowed, otherwise null.
                // The log then reads "SubjectData = null".
                SubjectData(
                    internalSubjectPreferenceData.birthYear,
                    internalSubjectPreferenceData.gender
                ).takeIf { ageLimitResult.allowed }.also {
                    val message = "SubjectData = $it"
                    // Written to the file logger only while logging is enabled
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log(message)
                    }
                }
            }
        }
    }
}
