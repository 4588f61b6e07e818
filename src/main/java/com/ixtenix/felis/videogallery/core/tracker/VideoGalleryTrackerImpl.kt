/*
 * Tracks a visit to the video gallery and sends analytics events for entry, screen changes, video
 * finishes and exit. Per-visit state lives in four nullable models (session, screen, video and
 * ads) that are saved through the repository's shared preferences. attachLifecycle reloads a saved
 * visit and closes it at once. startTracking opens a visit, trackScreen and startNewVideo move it
 * along, and endTracking sends the exit event and clears everything except the sequence.
 */
package com.ixtenix.felis.videogallery.core.tracker

import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import analytics3.BaseAnalytics
import app.lazy.LogUtils
import com.ixtenix.felis.videogallery.core.tracker.model.Ads
import com.ixtenix.felis.videogallery.core.tracker.model.Screen
import com.ixtenix.felis.videogallery.core.tracker.model.Session
import com.ixtenix.felis.videogallery.core.tracker.model.Video
import analytics4.AnalyticsEvent
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import unnamed.isSupportedSource
import unnamed.videoGalleryMarker
import java.net.URI

internal class VideoGalleryTrackerImpl(
        private val analytics: BaseAnalytics,
        private val jsonParser: JsonSerializer,
        private val repository: VideoGalleryRepository,
        private val scope: CoroutineScope
) : VideoGalleryTracker, DefaultLifecycleObserver {

    private var session: Session? = null
    private var screen: Screen? = null
    private var video: Video? = null
    private var ads: Ads? = null

    private var onCloseListener: ((playlistId: String) -> Unit)? = null
    private var source: String = ""
    private var sequence: Long = 0
    private val latestSuccessfulAdRequestPosition: String = ""
    private var currentType: VideoGalleryTracker.Source? = null

    override fun attachLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        sequence = repository.load<Long>(VideoGalleryRepository.StorageKey.Sequence) ?: 0L
        session = repository.load<Session>(VideoGalleryRepository.StorageKey.Session)
        video = repository.load<Video>(VideoGalleryRepository.StorageKey.Video)
        ads = repository.load<Ads>(VideoGalleryRepository.StorageKey.Ad)
        screen = repository.load<Screen>(VideoGalleryRepository.StorageKey.Screen)

        // Closes any visit reloaded from storage and sends its exit event; when nothing was
        // reloaded, endTracking returns early.
        endTracking()
    }

    override fun startTracking(source: String?, type: VideoGalleryTracker.Source, url: String?) {

        currentType = type

        // The sequence, attached as param3 to every event, is set to the stored value plus one, so
        // it starts at 1 when nothing is stored.
        sequence = (repository.load<Long>(VideoGalleryRepository.StorageKey.Sequence) ?: 0L) + 1
        repository.sharedPreferences.edit().putLong("video-gallery-sequence", sequence).apply()

        this.source = source ?: ""

        analytics.logEventIfActive(
                AnalyticsEvent(
                        groupId = "vg",
                        eventId = "enter",
                        param1 = source,
                        param2 = url,
                        param3 = sequence
                )
        )

        val newSession = Session(source, url)
        session = newSession
        newSession.elapsedTime = SystemClock.elapsedRealtime() - newSession.startTime + newSession.elapsedTime
        newSession.startTime = SystemClock.elapsedRealtime()

        // Stores the new session, and whatever video is currently held, as JSON right away rather
        // than waiting for onPause.
        session?.let {
            val sessionJson = repository.jsonParser.toJson(Session::class.java, it)
            repository.sharedPreferences.edit().putString("video-gallery-session", sessionJson).apply()
        }
        video?.let {
            val videoJson = repository.jsonParser.toJson(Video::class.java, it)
            repository.sharedPreferences.edit().putString("video-gallery-video", videoJson).apply()
        }

        if (url?.startsWith("o7internal://videogallery/jw/player") == true) {
            val uri = URI(url)
            val segments = uri.path.split("/")

            when (segments.size) {
                4 -> {
                    video = Video()
                    ads = Ads()
                }
                5 -> {
                    video = Video(playlistId = segments[3])
                    ads = Ads()
                }
            }
        }
    }

    override fun endTracking() {
        // With no open session nothing is sent, so repeated calls are no-ops.
        if (session == null) {
            return
        }
        ads?.updateElapsedTime()
        screen?.updateElapsedTime()
        session?.updateElapsedTime()

        // A video is finished with the Exit reason when the player screen is showing or the
        // session source is supported; even then, finishVideo sends nothing unless a play event
        // was sent.
        when {
            screen?.current == VideoGalleryTracker.Screen.Player -> {
                finishVideo(VideoGalleryTracker.EndReason.Exit)
            }
            session?.source.isSupportedSource() -> {
                finishVideo(VideoGalleryTracker.EndReason.Exit)
            }
        }

        analytics.logEventIfActive(
                AnalyticsEvent(
                        groupId = "vg",
                        eventId = "exit",
                        elapsedTime = session?.elapsedTime ?: 0,
                        param1 = session?.uniqueVideos?.size.toString(),
                        param2 = session?.completedVideos.toString(),
                        param3 = sequence,
                        param4 = session?.totalPlayTime ?: 0
                )
        )

        // The sequence is kept, only the per-session state is cleared
        val editor = repository.sharedPreferences.edit()
        // Only the per-visit keys are removed, in one apply, matching the fields set to null
        // below.
        editor.remove("video-gallery-session")
        editor.remove("video-gallery-video")
        editor.remove("video-gallery-ad")
        editor.remove("video-gallery-screen")
        editor.apply()

        session = null
        screen = null
        video = null
        ads = null
        currentType = null
        onCloseListener = null
    }

    override fun onResume(owner: LifecycleOwner) {
        // Timing is not resumed for ExternalApp visits or when no visit is open.
        if (currentType != null && currentType != VideoGalleryTracker.Source.ExternalApp) {
            session?.startTime = SystemClock.elapsedRealtime()
            screen?.startTime = SystemClock.elapsedRealtime()
            ads?.startTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Adds the elapsed time so far and saves all four models, so attachLifecycle can restore
        // the visit later.
        if (currentType != null && currentType != VideoGalleryTracker.Source.ExternalApp) {
            ads?.updateElapsedTime()
            screen?.updateElapsedTime()
            session?.updateElapsedTime()

            repository.save(session, video, ads, screen)
        }
    }

    override fun trackScreen(currentScreen: VideoGalleryTracker.Screen) {
        LogUtils.logger().debug(videoGalleryMarker, "Begin $currentScreen")

        // Brings the outgoing screen's time up to date, so the screen-open event reports how long
        // that screen was shown.
        screen?.updateElapsedTime()

        val previousScreen = screen?.current
        val elapsed = screen?.elapsedTime

        // Leaving the player finishes its video with SwitchScreen and marks the video as not
        // playing.
        if (previousScreen == VideoGalleryTracker.Screen.Player) {
            finishVideo(VideoGalleryTracker.EndReason.SwitchScreen)
            video?.isPlaying = false
        }

        analytics.logEventIfActive(
                AnalyticsEvent(
                        groupId = "vg",
                        eventId = "screen-open",
                        elapsedTime = elapsed,
                        param1 = previousScreen?.name,
                        param2 = currentScreen.name,
                        param3 = sequence
                )
        )

        screen = Screen(currentScreen, previousScreen)
    }

    override fun startNewVideo(playlistId: String?, previousVideoId: String?) {
        // Any running video is finished with NewVideoStart before its record and ad counters are
        // replaced.
        finishVideo(VideoGalleryTracker.EndReason.NewVideoStart)
        video = Video(previousVideoId = previousVideoId, playlistId = playlistId)
        ads = Ads()
    }

    /**
     * Sends the finish event at most once per video, and only after its play event; the
     * finishEventSent flag set at the end blocks repeats.
     */
    private fun finishVideo(endReason: VideoGalleryTracker.EndReason) {
        val video = this.video ?: return

        if (video.playEventSent && !video.finishEventSent) {
            val ads = this.ads

            val jsonExtras = jsonParser.toJson(
                VideoGalleryEvents.Finish.FinishData::class.java,
                VideoGalleryEvents.Finish.FinishData(
                        preRolls = if (ads?.preRoll == true) 1L else 0L,
                        midRolls = ads?.midRolls ?: 0L,
                        postRoll = if (ads?.postRoll == true) 1L else 0L,
                        uniqueVideoSecondsPlayed = video.maxPointsSeen.size.toLong()
                )
            )

            analytics.logEventIfActive(
                    VideoGalleryEvents.Finish(
                            eventGroup = "vg-video",
                            eventName = "finish",
                            duration = video.secondsWatched,
                            jsonExtras = jsonExtras,
                            param1 = endReason.value,
                            param2 = video.id ?: "",
                            param3 = sequence,
                            param4 = video.duration,
                            param5 = if (video.completeEventSent) {
                                "true"
                            } else {
                                "false"
                            }
                    )
            )

            video.finishEventSent = true
        }
    }
}
