/*
 * Receives a compliance event once configuration has loaded.
 */
package sdk.config

import app.consent.ComplianceEvent

interface ConfigCallback {
    fun onConfigLoaded(event: ComplianceEvent)
}
