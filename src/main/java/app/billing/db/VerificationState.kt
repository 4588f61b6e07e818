package app.billing.db

/**
 * Receipt verification state of a stored purchase. Stored as the ordinal in the vS column, so the
 * order must not change.
 */
enum class VerificationState {
    Unverified,
    Verified,
    ConsumerNotified,
}
