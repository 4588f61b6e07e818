package analytics2

/**
 * The kind of compliance data an updater refreshes; its value goes into the data-update events.
 */
enum class DataType {
    COMPLIANCE_MODULE_PAYLOAD,
    GDPR_TCF20_GLOBAL_VENDOR_LIST,
    PREFERENCE_COLLECTOR_WEBAPP_BUNDLE;

    val value: String get() = name
}
