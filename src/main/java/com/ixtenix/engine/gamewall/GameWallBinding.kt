package com.ixtenix.engine.gamewall

/**
 * Engine-facing game wall; the member names are the ones the engine calls.
 */
interface GameWallBinding {
    fun ShowGameWall()

    fun HideGameWall()

    fun StartPublisher(minigameConfiguration: String)

    fun UpdateMinigames(minigameConfiguration: String)

    fun ToggleSfxSound(enabled: Boolean)

    fun LoadGameWallIconAds()

    fun ShowGameWallIconAd(adId: String)
}
