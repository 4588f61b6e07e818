/*
 * Returns true only when the stored US privacy string has 'Y' at index 1 and 'N' at indices 2 and
 * 3. A missing string gives false.
 */
package usp.privacy

import com.a11.compliance.core.checker.evaluator.Evaluator
import com.a11.compliance.core.data.internal.persistence.model.EvaluatorInfo
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider

class UspPrivacyEvaluator(private val sharedPreferencesData: SharedPreferencesDataProvider) :
    Evaluator {

    override fun evaluate(info: EvaluatorInfo?): Boolean {
        val struct = "IABUSPrivacy_String"

        val uspPrivacyVal = sharedPreferencesData.getString(struct)

        // evaluating: uspPrivacy[1] === 'Y' && uspPrivacy[2] === 'N' && uspPrivacy[3] === 'N'
        return uspPrivacyVal?.let {
            // A string shorter than four characters throws StringIndexOutOfBoundsException here.
            it[1] == 'Y' && it[2] == 'N' && it[3] == 'N'
        } == true
    }
}
