package app.promo.news;

import android.media.AudioTrack;
import android.view.Surface;
import android.view.TextureView;

import com.ixtenix.promo.news.ui.NewsVideoView;

import g1.c0_2;
import g1.d0_2;
import g1.l0_2;
import g1.m0_2;
import g1.o0_2;
import g1.t_2;
import g1.u_2;
import g1.v_2;
import g1.x_2;

import j1.n_2;

import java.util.HashSet;
import java.util.List;

import n1.b0_2;
import n1.q0_2;

import r9.e0_2;

/**
 * Player listener that acts only on playback-state changes in J. Every other callback is
 * intentionally empty.
 */
public final class NewsPlayerListener implements d0_2.c_2 {
    public final NewsVideoView videoView;

    public NewsPlayerListener(final NewsVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void J(final int n) {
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
            final b0_2 player = videoView.player;
            // The release runs at most once, because videoView.player is nulled at the end and any
            // later state-4 callback skips this block.
            if (player != null) {
                // Stops and releases the player once playback has ended
                player.v0();
                player.A.d(1, player.m());
                player.q0(null);
                final Object emptyCues = i1.b_2.b;
                final e0_2 emptyList = e0_2.e;
                final long position = player.g0.r;
                player.b0 = new i1.b_2(emptyList);
                final b0_2 released = videoView.player;
                released.getClass();
                Integer.toHexString(System.identityHashCode(released));
                final int sdkInt = j1.b0_2.a_5;
                final HashSet<String> registered = u_2.a;
                synchronized (u_2.class) {}
                n_2.e();
                released.v0();
                // The AudioTrack is released here only when a_5 is below 21. The field is nulled
                // so the track is not released twice.
                if (j1.b0_2.a_5 < 21) {
                    final AudioTrack track = released.O;
                    if (track != null) {
                        track.release();
                        released.O = null;
                    }
                }
                released.z.a();
                released.B.getClass();
                released.C.getClass();
                final n1.e_2 focusHandler = released.A;
                focusHandler.c = null;
                focusHandler.a();
                if (!released.k.x()) {
                    released.l.e(10, new androidx.activity.b_2(8));
                }
                released.l.d();
                released.i.a();
                released.t.b(released.r);
                final q0_2 g0 = released.g0;
                if (g0.o) {
                    released.g0 = g0.a();
                }
                final q0_2 idleInfo = released.g0.g(1);
                released.g0 = idleInfo;
                final q0_2 resetInfo = idleInfo.b(idleInfo.b);
                released.g0 = resetInfo;
                resetInfo.p = resetInfo.r;
                released.g0.q = 0L;
                released.r.release();
                released.h.c();
                released.k0();
                // The Surface is released and its field cleared, so a second pass cannot release
                // it again.
                final Surface surface = released.Q;
                if (surface != null) {
                    surface.release();
                    released.Q = null;
                }
                released.b0 = i1.b_2.b;
                // Clearing the reference marks the player as released for later callbacks.
                videoView.player = null;
            }
        }
    }

    @Override
    public final void A(final List list) {
    }

    @Override
    public final void C(final int n, final boolean b) {
    }

    @Override
    public final void E(final int n, final boolean b) {
    }

    @Override
    public final void F(final float n) {
    }

    @Override
    public final void H(final l0_2 l0) {
    }

    @Override
    public final void P(final boolean b) {
    }

    @Override
    public final void Q(final d0_2.b_2 commands) {
    }

    @Override
    public final void R(final int n, final int n2) {
    }

    @Override
    public final void S(final c0_2 c0) {
    }

    @Override
    public final void T(final d0_2.a_2 events) {
    }

    @Override
    public final void V(final m0_2 m0) {
    }

    @Override
    public final void W(final t_2 item, final int n) {
    }

    @Override
    public final void Y(final i1.b_2 cues) {
    }

    @Override
    public final void Z(final x_2 metadata) {
    }

    @Override
    public final void a(final g1.b0_2 error) {
    }

    @Override
    public final void c(final o0_2 o0) {
    }

    @Override
    public final void d(final int n) {
    }

    @Override
    public final void e(final int n) {
    }

    @Override
    public final void i0(final boolean b) {
    }

    @Override
    public final void l(final int n, final d0_2.d_2 oldPosition, final d0_2.d_2 newPosition) {
    }

    @Override
    public final void o(final int n) {
    }

    @Override
    public final void r(final boolean b) {
    }

    @Override
    public final void s() {
    }

    @Override
    public final void t(final v_2 v) {
    }

    @Override
    public final void v(final g1.b0_2 error) {
    }

    @Override
    public final void x(final boolean b) {
    }
}
