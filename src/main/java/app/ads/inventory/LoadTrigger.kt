package app.ads.inventory

/**
 * The events that may start a full-screen ad load. Load start, network and configuration always
 * may; the rest only for the units that list them in their auto-load set.
 */
enum class LoadTrigger {
    OnLoadStart,
    OnNetworkAvailable,
    OnConfigurationAvailable,
    OnResume,
    OnNewSession,
    OnShowFinish,
    OnLoadFailed,
}

typealias ButtonType = LoadTrigger
