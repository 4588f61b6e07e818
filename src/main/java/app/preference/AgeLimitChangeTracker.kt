package app.preference

import app.consent.model.ConsentValue
import com.a11.compliance.api.data.SubjectDataStore
import compliance.factory.EvaluatorProvider
import java.util.Objects

/**
 * Remembers both age limit results between calls so that only changes are reported.
 */
class AgeLimitChangeTracker(
    private val preferences: SubjectDataStore,
    private val checkerFactory: EvaluatorProvider

) {
    /**
     * Null until the first call, so the first call reports a change unless the current value is
     * also null.
     */
    private var lastAppAgeLimitPassed: Boolean? = null
    private var lastOverallAgeLimitPassed: Boolean? = null
    var ready = false

    // Age limit values that changed since the last call, or null while not ready
    fun collectAgeLimitChanges(): List<ConsentValue>? {
        val consentValues = ArrayList<ConsentValue>()
        val prevAppAgeLimitPassedValue =
            lastAppAgeLimitPassed
        val currentAppAgeLimitPassedValue: Boolean? =
            preferences.isConsentGiven()
        // Objects.equals treats two nulls as equal, so null to null is no change.
        if (!Objects.equals(
                prevAppAgeLimitPassedValue,
                currentAppAgeLimitPassedValue
            )
        ) {
            consentValues.add(ConsentValue.CURRENT_APP_AGE_LIMIT_PASSED_VALUE)
        }
        lastAppAgeLimitPassed = currentAppAgeLimitPassedValue
        val prevOverallAgeLimitPassedValue: Boolean? =
            lastOverallAgeLimitPassed
        val currentOverallAgeLimitPassedValue =
            checkerFactory.getEvaluator().ageLimitPassed().allowed
        if (!Objects.equals(
                prevOverallAgeLimitPassedValue,
                currentOverallAgeLimitPassedValue
            )
        ) {
            consentValues.add(ConsentValue.OVERALL_AGE_LIMIT_PASSED_VALUE)
        }
        lastOverallAgeLimitPassed = currentOverallAgeLimitPassedValue
        // The last values are updated even while not ready, so changes seen before becoming ready
        // are never reported later.
        return if (!ready) null else consentValues
    }

    /**
     * Takes the values a collection starts from, only where none is held yet, so the changes
     * reported after it are measured from before the first collection.
     */
    fun recordInitialState() {
        if (lastAppAgeLimitPassed == null) lastAppAgeLimitPassed = preferences.isConsentGiven()
        if (lastOverallAgeLimitPassed == null) {
            lastOverallAgeLimitPassed = checkerFactory.getEvaluator().ageLimitPassed().allowed
        }
    }

}
