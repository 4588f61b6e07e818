package app.promo.news;

import android.view.TextureView;

import androidx.media3.common.Player;

import com.ixtenix.promo.news.ui.NewsVideoView;

/**
 * Player listener that acts only on playback-state changes. Every other callback keeps
 * Player.Listener's empty default.
 */
public final class NewsPlayerListener implements Player.Listener {
    public final NewsVideoView videoView;

    public NewsPlayerListener(final NewsVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPlaybackStateChanged(final int n) {
        final NewsVideoView videoView = this.videoView;
        // In state 3 with a zero completion rate, nothing happens apart from a
        // NullPointerException if newsView is null.
        if (n == 3 && videoView.getPlayerCompleteRate() == 0.0f) {
            videoView.newsView.getClass();
        } else if (n == 4) {
            final SelsaNixView newsView = videoView.newsView;
            videoView.getPlayerCompleteRate();
            // The still image comes back and the video is hidden only when the surface is a
            // TextureView. With any other surface the views are left unchanged.
            if (newsView.videoView.getVideoSurfaceView() instanceof TextureView) {
                newsView.creativeImage.setVisibility(0);
                // Background and button are shown again only when an overlay exists.
                if (newsView.promoItem.overlayLoader != null) {
                    newsView.backgroundImage.setVisibility(0);
                    newsView.ctaButton.setVisibility(0);
                }
                // INVISIBLE keeps the video view's layout space, so surrounding views do not
                // shift.
                newsView.videoView.setVisibility(4);
            }
            // rendered is set in state 4 whether or not a player is still attached.
            videoView.rendered = true;
            final Player player = videoView.getPlayer();
            // The release runs at most once, because the view's player is cleared and any later
            // state-4 callback skips this block.
            if (player != null) {
                // Releases the player once playback has ended
                player.release();
                videoView.setPlayer(null);
            }
        }
    }
}
