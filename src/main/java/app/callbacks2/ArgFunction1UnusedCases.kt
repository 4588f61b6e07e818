package app.callbacks2

import app.compliance.callbacks.ComplianceImpl
import ads.settings.ConsentStatusCallback

/**
 * Case 1 of [ArgFunction1], moved here verbatim: no code creates it, and the
 * `ConsentStatusCallback.onConsentChanged` it calls exists nowhere in the tree.
 */
class ArgFunction1UnusedCases(
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
) {
    fun invoke(value: Any?): Any? {
        when (caseId) {
            1 -> {
                val callback = value as ConsentStatusCallback
                val compliance = target as ComplianceImpl
                // firstUpdate is cleared before the callback runs, so the callback already sees it
                // false.
                compliance.firstUpdate.set(false)
                callback.onConsentChanged()
                return Unit
            }
            else -> throw IllegalArgumentException()
        }
    }
}
