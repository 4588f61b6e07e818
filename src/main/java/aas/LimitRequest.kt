package aas

/**
 * A purchase to check against the anti-addiction spending limits.
 */
class LimitRequest
