package com.ixtenix.felis.videogallery.core.tracker

import androidx.lifecycle.Lifecycle

/**
 * Tracks video gallery visits (the vg events); VideoGalleryTrackerImpl keeps the state in
 * preferences between runs.
 */
interface VideoGalleryTracker {

    enum class Source { JwPlayer, WebView, ExternalApp }

    enum class Screen { Showcase, Playlist, Player }

    enum class PlaySource { PlayButton }

    enum class EndReason(val value: String) {
        Exit("exit"),
        SwitchScreen("switch-screen"),
        NewVideoStart("new-video-start")
    }

    fun attachLifecycle(lifecycle: Lifecycle)

    fun startTracking(source: String?, type: Source, url: String?)

    fun endTracking()

    fun trackScreen(currentScreen: Screen)

    fun startNewVideo(playlistId: String?, previousVideoId: String?)
}
