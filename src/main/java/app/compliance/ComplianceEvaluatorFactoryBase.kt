/*
 * Names compliance.evaluator.EvaluatorFactory in this package; it creates no new type.
 */
package app.compliance

typealias ComplianceEvaluatorFactoryBase = compliance.evaluator.EvaluatorFactory
