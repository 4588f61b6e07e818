package app.factory

/**
 * Receives the app's current state (loading, paused, full-screen ad shown or closed) for the
 * error reports' metadata.
 */
interface AdEvents {

    fun setCurrentState(state: AdEventType)

    fun track(state: AdEventType) = setCurrentState(state)

    /** [value] is the state name as recorded in the report metadata. */
    enum class AdEventType(val value: String) {
        APP_LOADING("AppLoading"),
        APP_PAUSED("AppPaused"),
        APP_RESUMED("AppResumed"),
        INTERSTITIAL_SHOW("InterstitialShow"),
        INTERSTITIAL_CLOSED("InterstitialClosed"),
        REWARDED_SHOW("RewardedShow"),
        REWARDED_CLOSED("RewardedClosed"),
    }
}
