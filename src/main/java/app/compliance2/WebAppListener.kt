/*
 * Callbacks for closing the web app, its shown event and its result JSON.
 */
package app.compliance2

interface WebAppListener {
    fun onClose()
    fun onShown(eventJson: String)
    fun onResult(resultJson: String)
}
