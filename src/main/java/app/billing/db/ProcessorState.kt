package app.billing.db

/**
 * Where a stored purchase is in its processing. Stored as the ordinal in the prS column, so the
 * order must not change.
 */
enum class ProcessorState {
    BuyPending,
    BuyCompleted,
    ConfirmedByConsumer,
    ConfirmedOnStore,
    Expired,
}
