package app.config3

/**
 * Why the config is to be refreshed. [value] is what the pending list stores and what the
 * request sends as gRT (ForceRefresh is never sent).
 */
enum class PendingRefreshReason {
    Crash,
    CountryChange,
    ComplianceChange,
    FirebaseIdChanged,
    IapVerify,
    UserStateAdjusted,
    UserStateRestored,
    ForceRefresh;

    val value: String get() = name
}
