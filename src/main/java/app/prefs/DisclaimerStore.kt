/*
 * Reads and sets the flag that controls whether the IAP disclaimer is shown; the setter takes no
 * value.
 */
package app.prefs

interface DisclaimerStore {
    fun getShowIapDisclaimer(): Boolean
    fun setShowIapDisclaimer()
}
