/*
 * Adapts consent status callbacks to a state listener. Start, stop and error are passed straight
 * through, and updated preferences are turned into subject info values before the listener
 * receives them.
 */
package app.consent

import app.consent.model.ConsentValue
import ads.settings.ConsentStatusCallback
import sdk.config.StateListener
import subject.info.SubjectInfoValue

class ConsentPreferenceAdapter(
    private val mapper: ComplianceResultMapper,
    private val listener: StateListener,
) : ConsentStatusCallback {

    override fun onStart() {
        listener.onStart()
    }

    override fun onStop() {
        listener.onStop()
    }

    override fun onError() {
        listener.onError()
    }

    override fun onListUpdated(changedPreferences: List<ConsentValue>) {
        listener.onItemsLoaded(
            changedPreferences.mapTo(ArrayList()) { preference ->
                when (preference.ordinal) {
                    // The mapping goes by ordinal, so the first three ConsentValue constants map
                    // in declaration order. Any later constant throws and the whole list is
                    // dropped.
                    0 -> SubjectInfoValue.CURRENT_APP_AGE_LIMIT_PASSED_VALUE
                    1 -> SubjectInfoValue.OVERALL_AGE_LIMIT_PASSED_VALUE
                    2 -> SubjectInfoValue.SYSTEM_CONSENT_ENABLED_VALUE
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        )
    }
}
