/*
 * Opens video gallery links through in-app navigation and reports back through request codes.
 * Internal cinema and iap links go to dedicated destinations, and their result is passed to the
 * caller's onExit callback. Other links build a back stack: the showcase, then either a playlist
 * and player pair or a deep link. These links also start tracking and switch the session scene.
 * The instance registers itself as a result listener before each navigation. onActivityResult
 * unregisters it, so each open pairs with one handled result.
 */
package com.ixtenix.felis.videogallery.core.impl

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.navigation.Destination
import app.navigation3.requireNavigation
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker

/**
 * Jw Video Gallery.
 */
class JwVideoGallery(
        private val activity: FragmentActivity,
        private val tracker: VideoGalleryTracker,
        private val session: Session
) : VideoGallery, Navigation.ResultHandler {

    /**
     * Separates the showcase flow (1516), which ends tracking and restores the scene, from the
     * cinema/iap flow (1517), which calls onExit.
     */
    private val requestCode = 1516
    private val onExitRequestCode = 1517

    /**
     * Scene active before the showcase flow opened, restored when that flow returns. It is set
     * only on the showcase path, so a 1516 result without such an open makes requireNotNull throw.
     */
    private var scene: Session.Scene? = null

    /**
     * Stored on every open but invoked only on a 1517 result. It is cleared after either result so
     * a stale callback is not reused.
     */
    private var onExit: ((String?) -> Unit)? = null

    /**
     * Requires the showcase to be reachable, plus one of: a reachable deep link, a player-shaped
     * path, or a cinema/iap prefix. For example, the path /v/player/12/34 gives segments [v,
     * player, 12, 34], which is size 4 with "player" second, so it passes.
     */
    override fun canOpen(url: String): Boolean {
        return isDestinationReachable(Destination.VideoGalleryShowcase.showcaseInstance, activity)
                && (isDestinationReachable(Destination.DeepLink(url), activity)
                || Uri.parse(url).pathSegments.run {
            size == 4 && get(1) == "player"
        } || url.startsWith("o7internal://videogallery/jw/cinema")
                || url.startsWith("o7internal://videogallery/jw/iap"))
    }

    /**
     * Returns false for unknown request codes so other registered handlers can take them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
        when(requestCode) {
            this.requestCode -> {
                tracker.endTracking()
                session.scene = requireNotNull(scene)
                activity.requireNavigation().run {
                    removeResultListener(this@JwVideoGallery)
                }
                onExit = null
            }
            onExitRequestCode -> {
                // Passes null when the result carries no bundle or no videoFinish string.
                onExit?.invoke(data?.getString("videoFinish"))
                activity.requireNavigation().run {
                    removeResultListener(this@JwVideoGallery)
                }
                onExit = null
            }
            else -> return false
        }

        return true
    }

    override fun open(url: String, placement: String?, onExit: (String?) -> Unit) {
        this.onExit = onExit
        when {
            url.startsWith("o7internal://videogallery/jw/cinema") ||
                    url.startsWith("o7internal://videogallery/jw/iap") -> {
                val uri = Uri.parse(url)
                activity.requireNavigation().apply {
                    when {
                        url.startsWith("o7internal://videogallery/jw/cinema") -> {
                            val size = uri.pathSegments.size
                            if (size == 3 || size == 4) {
                                val playlist = uri.pathSegments[2]
                                val media = if (size == 4) uri.pathSegments[3] else "Destination.DEFAULT_VALUE"
                                addResultListener(activity, this@JwVideoGallery)
                                navigate(listOf(Destination.JwCinema(playlist, media)), onExitRequestCode)
                            } else {
                                // Throws after onExit is already stored and before any listener is
                                // added.
                                throw IllegalStateException(
                                    "Illegal cinema url path segment size, url='$url'"
                                )
                            }
                        }
                        else -> {
                            val size = uri.pathSegments.size
                            // For example, /jw/iap/USD/0.99/prod1 has 5 segments. An optional
                            // sixth segment equal to "landscape" selects landscape, and any other
                            // value selects portrait.
                            if (size == 5 || size == 6) {
                                val currency = uri.pathSegments[2]
                                val price = uri.pathSegments[3]
                                val productId = uri.pathSegments[4]
                                val orientation = when {
                                    size == 6 && uri.pathSegments[5] == "landscape" ->
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                }
                                addResultListener(activity, this@JwVideoGallery)
                                navigate(
                                    listOf(Destination.JwIap(currency, price, productId, orientation)),
                                    onExitRequestCode
                                )
                            } else {
                                throw IllegalStateException(
                                    "Illegal iap url path segment size, url='$url'"
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                // The showcase goes first so it sits under the target in the back stack. It is
                // skipped when the URL itself ends at the showcase.
                val destinationList = mutableListOf<Destination>().apply {
                    val uri = Uri.parse(url)
                    val pathSegments = uri.pathSegments
                    if (uri.lastPathSegment != "showcase") {
                        add(Destination.VideoGalleryShowcase.showcaseInstance)
                    }
                    // A path like /v/player/P/V pushes playlist P, then player V. Any other shape
                    // pushes the URL as a deep link.
                    if (pathSegments.size == 4 && pathSegments[1] == "player") {
                        val playlistId = pathSegments[2]
                        add(
                                Destination.PlainDestination(
                                        R.string.felis_navigation_jw_videogallery_playlist_url,
                                        mapOf("id" to playlistId)
                                )
                        )
                        val videoId = pathSegments[3]
                        add(
                                Destination.CustomDestination(
                                        R.string.felis_navigation_jw_videogallery_player_url,
                                        mapOf("id" to videoId)
                                )
                        )
                    } else {
                        add(Destination.DeepLink(url))
                    }
                }

                activity.requireNavigation().apply {
                    // The listener is added before navigate so the 1516 result can reach this
                    // instance.
                    addResultListener(activity, this@JwVideoGallery)
                    navigate(destinationList, requestCode)
                }

                tracker.startTracking(placement, VideoGalleryTracker.Source.JwPlayer, url)

                // Saves the current scene before overwriting it; onActivityResult puts it back.
                scene = session.scene
                session.scene = Session.Scene.VideoGallery
            }
        }
    }
}
