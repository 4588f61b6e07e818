/*
 * Callback for consent work starting, stopping, failing, and delivering updated consent values.
 */
package ads.settings

import app.consent.model.ConsentValue

interface ConsentStatusCallback {
    fun onStart()
    fun onStop()
    fun onError()
    fun onListUpdated(value: List<ConsentValue>)
}
