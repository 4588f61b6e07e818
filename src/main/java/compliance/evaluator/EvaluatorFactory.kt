package compliance.evaluator

import com.a11.compliance.core.checker.evaluator.Evaluator
import com.a11.compliance.core.data.internal.persistence.model.Evaluators
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.agelimit.AgeLimitEvaluator
import usp.privacy.UspPrivacyEvaluator

/**
 * Builds the evaluator for an evaluator id found in a check's config.
 */
open class EvaluatorFactory {

    fun provideEvaluator(evaluator: Evaluators, sharedPreferencesData: SharedPreferencesDataProvider): Evaluator =
        when (evaluator) {
            Evaluators.AGE -> AgeLimitEvaluator(sharedPreferencesData)
            Evaluators.CCPA_PRIVACY -> UspPrivacyEvaluator(sharedPreferencesData)
            // These ids only mark a check's config; nothing evaluates them.
            Evaluators.TCF_VENDOR_CONSENT, Evaluators.GADSME_INIT ->
                throw IllegalArgumentException("No evaluator for $evaluator")
        }
}
