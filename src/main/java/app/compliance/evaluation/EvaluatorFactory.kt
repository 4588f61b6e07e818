/*
 * Names compliance.evaluator.EvaluatorFactory in this package, the same type as the app.compliance
 * alias.
 */
package app.compliance.evaluation

typealias EvaluatorFactory = compliance.evaluator.EvaluatorFactory
