package com.ixtenix.promo.news.ui

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.widget.ImageView
import com.ixtenix.coloring.R
import androidx.media3.ui.PlayerView
import app.promo.news.SelsaNixView

/**
 * The video of a news page: a media3 PlayerView with a sound button whose state is kept in the
 * "NewsHelper.VideoNews" preferences.
 */
class NewsVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PlayerView(context, attrs) {
    @JvmField
    var videoUrl: String? = null
    lateinit var newsView: SelsaNixView
    lateinit var preferences: SharedPreferences
    lateinit var soundButton: ImageView
    /** Set once playback has ended. */
    @JvmField
    var rendered = false

    /** The played part of the video, 0 to 1; 0 without a player or a known duration. */
    fun getPlayerCompleteRate(): Float {
        val p = player ?: return 0.0f
        return if (p.duration > 0) p.currentPosition.toFloat() / p.duration else 0.0f
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }
}
