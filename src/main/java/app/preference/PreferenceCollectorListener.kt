/*
 * Callbacks through which PreferenceCollectorController reports each collection's outcome.
 */
package app.preference

interface PreferenceCollectorListener {
    fun onSuccess()
    fun onFailure()
}
