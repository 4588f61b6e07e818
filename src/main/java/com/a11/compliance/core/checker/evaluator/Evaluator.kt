package com.a11.compliance.core.checker.evaluator

import com.a11.compliance.core.data.internal.persistence.model.EvaluatorInfo

/**
 * One local rule of a compliance check; info carries the rule's parameters from the config.
 */
interface Evaluator {
    fun evaluate(info: EvaluatorInfo? = null): Boolean
}
