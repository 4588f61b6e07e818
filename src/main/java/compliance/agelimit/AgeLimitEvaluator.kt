/*
 * Decides whether an age-limit compliance check passes. When an AGE_LIMIT parameter and a positive
 * stored birth year are both available, it compares the years elapsed since the birth year with
 * the limit. Otherwise it falls back to a stored boolean flag.
 */
package compliance.agelimit

import com.a11.compliance.core.checker.evaluator.Evaluator
import com.a11.compliance.core.data.internal.persistence.model.EvaluatorInfo
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import java.util.Calendar

class AgeLimitEvaluator(private val sharedPreferencesData: SharedPreferencesDataProvider) : Evaluator {

    override fun evaluate(info: EvaluatorInfo?): Boolean {
        // toInt throws NumberFormatException when the parameter is present but not an integer.
        val ageLimit = info?.parameters?.get("AGE_LIMIT")?.toInt()
        val savedYear = sharedPreferencesData.getBirthYear()

        // Without an age limit and a saved birth year, fall back to the stored pass/fail result.
        return if (ageLimit != null && savedYear != null && savedYear > 0) {
            // The comparison is strict and uses calendar years only: with a limit of 13, a
            // difference of 13 fails and a difference of 14 passes.
            Calendar.getInstance().get(Calendar.YEAR) - savedYear > ageLimit
        } else {
            // The flag is read only when the preferences contain the key, so an absent key yields
            // false.
            val keyedResult = "O7Compliance_AgeLimitPassed".takeIf { sharedPreferencesData.getPreferencesForKey(it).contains(it) }
                ?.let { sharedPreferencesData.getBoolean(it, false) }
            val passed = keyedResult ?: false
            return passed
        }
    }
}
