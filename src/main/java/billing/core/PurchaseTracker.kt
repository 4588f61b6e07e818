package billing.core

/**
 * Tracks what the user spends on purchases; PurchaseGuard is the implementation the billing graph
 * holds.
 */
interface PurchaseTracker
