package com.ixtenix.felis.core.session

import androidx.annotation.Keep
import app.ads.inventory.FullScreenAdsBase

interface Session {
    interface SessionListener {
        fun onSessionEvent()
    }

    /**
     * Third-party scenes are timed only while the session is ended and the others only while it is
     * started; SceneTimeTracker.startTiming applies this rule.
     */
    @Keep
    enum class Scene(val isThirdParty: Boolean) {
        RewardedVideo(true),
        Interstitial(true),
        Gameplay(false),
        VideoGallery(false),
        CrossPromo(false),
        SplashAd(true)
    }

    fun start()

    fun pause()

    fun end()

    fun isFirstSession(): Boolean

    fun getSessionId(): Long

    fun getStartTime(): Long

    fun setScene(scene: Scene)

    fun getScene(): Scene?

    fun resumeSceneTiming()

    fun addListener(listener: SessionListener)

    fun removeListener(listener: FullScreenAdsBase)

    fun isActive(): Boolean
}
