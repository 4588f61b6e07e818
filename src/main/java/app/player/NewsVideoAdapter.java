package app.player;

import android.media.AudioTrack;
import android.view.Surface;

import androidx.fragment.app.p_2;

import b3.b_2;

import com.ixtenix.promo.news.ui.NewsVideoView;

import news.o_2;
import news.r_2;

import news.NewsInteractionTracker;
import app.promo.news.SelsaNixView;

import g1.u_2;

import j1.n_2;

import java.util.ArrayList;
import java.util.HashSet;

import n1.b0_2;
import n1.e_2;
import n1.q0_2;

import r9.e0_2;

public final class NewsVideoAdapter extends g4.a_2 {
    public static boolean sInitialized;
    public p_2 fragment;
    public ArrayList items;
    public o_2 playerState;
    public r_2 videoListener;
    public NewsInteractionTracker eventListener;
    public int position;
    public b_2 loadingController;
    public SelsaNixView pendingHolder;
    public SelsaNixView currentHolder;
    public boolean autoPlay;

    // Releases the video player of the given page.
    @Override
    public final void a(SelsaNixView holder) {
        // A null holder is ignored. holder.release() still runs when the page has no video view or
        // player.
        if (holder != null) {
            holder.stopSensors();

            NewsVideoView videoView = holder.videoView;
            if (videoView != null) {

                b0_2 player = videoView.player;
                // Teardown runs only while a player is attached. Because videoView.player is
                // cleared at the end, a second call for the same holder skips this block.
                if (player != null) {

                    player.v0();
                    player.A.d(1, player.m());
                    player.q0(null);
                    Object sharedDefault = i1.b_2.b;
                    e0_2 sharedList = e0_2.e;
                    long lastValue = player.g0.r;
                    player.b0 = new i1.b_2(sharedList);
                    b0_2 activePlayer = videoView.player;
                    activePlayer.getClass();

                    Integer.toHexString(System.identityHashCode(activePlayer));
                    int sdkLevel = j1.b0_2.a_5;
                    HashSet<String> registeredNames = u_2.a;
                    synchronized (u_2.class) {}

                    n_2.e();
                    activePlayer.v0();
                    // The AudioTrack is released here only below API level 21. The field is then
                    // nulled so it is not released twice.
                    if (j1.b0_2.a_5 < 21) {
                        AudioTrack audioTrack = activePlayer.O;
                        if (audioTrack != null) {
                            audioTrack.release();
                            activePlayer.O = null;
                        }
                    }
                    activePlayer.z.a();

                    activePlayer.B.getClass();
                    activePlayer.C.getClass();
                    e_2 manager = activePlayer.A;
                    manager.c = null;
                    manager.a();
                    if (!activePlayer.k.x()) {
                        activePlayer.l.e(10, new androidx.activity.b_2(8));
                    }

                    activePlayer.l.d();

                    activePlayer.i.a();
                    activePlayer.t.b(activePlayer.r);

                    q0_2 state = activePlayer.g0;
                    if (state.o) {
                        activePlayer.g0 = state.a();
                    }
                    q0_2 updatedState = activePlayer.g0.g(1);

                    activePlayer.g0 = updatedState;
                    q0_2 resetState = updatedState.b(updatedState.b);
                    activePlayer.g0 = resetState;

                    resetState.p = resetState.r;

                    activePlayer.g0.q = 0L;
                    activePlayer.r.release();

                    activePlayer.h.c();

                    activePlayer.k0();
                    Surface surface = activePlayer.Q;
                    // The field is nulled after release so no later step uses a released Surface.
                    if (surface != null) {

                        surface.release();

                        activePlayer.Q = null;

                    }

                    activePlayer.b0 = i1.b_2.b;

                    // Dropping the view's reference is what marks this player as released for
                    // later calls.
                    videoView.player = null;
                }
            }
            holder.release();
        }
    }

    // Reports the item list repeated 500 times.
    @Override
    public final int b() {
        // With 3 items this gives 1500, and an empty list gives 0. The product overflows int once
        // the list passes 4,294,967 items.
        return this.items.size() * 500;
    }
}
