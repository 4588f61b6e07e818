/*
 * Callback through which updated consent information is delivered.
 */
package ads.settings

import app.consent.model.ConsentInfo

interface ConsentListener {
    fun onConsentUpdate(consentInfo: ConsentInfo)
}
