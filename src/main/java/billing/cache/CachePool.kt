package billing.cache

import billing.core.BillingCore

/**
 * Holds the billing implementation that the service connection asks to connect.
 */
class CachePool(val value: BillingCore)
