/*
 * Completion callback: the preference presenter calls onComplete after its renderer closes.
 */
package app.preference

interface ComplianceCallback  {
    fun onComplete()
}
