package app.consent.model

/**
 * The subject values whose change listeners are told about. Listeners map them by ordinal, so the
 * order is fixed.
 */
enum class ConsentValue {
    CURRENT_APP_AGE_LIMIT_PASSED_VALUE,
    OVERALL_AGE_LIMIT_PASSED_VALUE,
    SYSTEM_CONSENT_ENABLED_VALUE
}
