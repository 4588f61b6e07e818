/*
 * Defines the session contract: lifecycle calls, the persisted id and start time, the current
 * scene used for time accounting, and listeners for session events.
 */
package com.ixtenix.felis.core.session

import androidx.annotation.Keep

interface Session {
    interface SessionListener {
        fun onSessionEvent()
    }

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

    val isFirstSession: Boolean

    val sessionId: Long

    val startTime: Long

    var scene: Scene?

    fun resumeSceneTiming()

    fun addListener(listener: SessionListener)

    fun removeListener(listener: SessionListener)

    fun isActive(): Boolean
}
