/*
 * Bridges consent updates into the SDK callback: each ConsentInfo is wrapped in a fresh
 * ComplianceEvent and handed to ConfigCallback.onConfigLoaded.
 */
package app.consent

import ads.settings.ConsentListener
import app.consent.model.ConsentInfo
import sdk.config.ConfigCallback

class ComplianceEventAdapter(
    private val callback: ConfigCallback,
) : ConsentListener {

    override fun onConsentUpdate(event: ConsentInfo) {
        val complianceEvent = ComplianceEvent().apply {
            this.event = event
        }

        callback.onConfigLoaded(complianceEvent)
    }
}
