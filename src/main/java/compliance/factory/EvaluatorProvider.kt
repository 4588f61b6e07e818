/*
 * Declares the one call that hands back a compliance checker to use.
 */
package compliance.factory

import compliance.base.BaseComplianceChecker

interface EvaluatorProvider {
    fun getEvaluator(): BaseComplianceChecker
}
