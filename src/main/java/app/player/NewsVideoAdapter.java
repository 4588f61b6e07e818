package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.view.GestureDetector;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.viewpager.widget.PagerAdapter;

import com.ixtenix.coloring.R;
import com.ixtenix.promo.news.ui.NewsVideoView;

import app.base.BaseContext;
import app.promo.news.SelsaNixController;
import app.promo.news.TouchForwarder;
import news.NewsCreativeDefault;
import news.NewsInteractionTracker;
import news.NewsPlugin;
import app.promo.news.SelsaNixView;

import java.util.ArrayList;

public final class NewsVideoAdapter extends PagerAdapter {
    public static boolean sInitialized;
    public FragmentActivity fragment;
    public ArrayList items;
    public SelsaNixController playerState;
    public NewsPlugin videoListener;
    public NewsInteractionTracker eventListener;
    public int position;
    public BaseContext loadingController;
    public SelsaNixView pendingHolder;
    public SelsaNixView currentHolder;
    public boolean autoPlay;

    /**
     * Pages repeat the items, so page 7 of 3 items shows item 1. The page's views come from
     * news_creative and its creative image starts loading at once.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int page) {
        NewsCreativeDefault item = (NewsCreativeDefault) this.items.get(page % this.items.size());
        SelsaNixView holder = new SelsaNixView(this.fragment, this.eventListener, this.loadingController, item, this.videoListener);
        holder.promoHelper = this;
        holder.landscape = this.autoPlay;
        ViewGroup view = (ViewGroup) LayoutInflater.from(this.fragment).inflate(R.layout.news_creative, container, false);
        holder.container = view;
        holder.creativeImage = (ImageView) view.findViewById(R.id.image_creative);
        holder.backgroundImage = (ImageView) view.findViewById(R.id.image_background);
        holder.ctaButton = (AppCompatButton) view.findViewById(R.id.button_cta);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_creative);
        holder.gestureDetector = new GestureDetector(this.fragment, holder.new TapListener());
        view.setOnTouchListener(new TouchForwarder(holder));
        container.addView(view);
        holder.bindCreative(holder.creativeImage, item.backgroundLoader, false);
        return holder;
    }

    @Override
    public final boolean isViewFromObject(View view, Object holder) {
        return ((SelsaNixView) holder).container == view;
    }

    /**
     * The shown page becomes visible (its impression and video) and the previous one hides. Pages
     * count as shown only once the controller has moved the pager to its start (sInitialized).
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int page, Object object) {
        SelsaNixView holder = (SelsaNixView) object;
        if (!sInitialized || holder == this.currentHolder) {
            return;
        }
        if (this.currentHolder != null) {
            this.currentHolder.setVisible(false);
        }
        this.currentHolder = holder;
        this.position = page;
        this.playerState.bindPromo(holder);
        holder.setVisible(true);
    }

    @Override
    public final void destroyItem(ViewGroup container, int page, Object object) {
        SelsaNixView holder = (SelsaNixView) object;
        container.removeView(holder.container);
        a(holder);
    }

    // Releases the video player of the given page.
    public final void a(SelsaNixView holder) {
        // A null holder is ignored. holder.release() still runs when the page has no video view or
        // player.
        if (holder != null) {
            holder.stopSensors();

            NewsVideoView videoView = holder.videoView;
            if (videoView != null) {

                Player player = videoView.getPlayer();
                // Teardown runs only while a player is attached. Because the view's player is
                // cleared at the end, a second call for the same holder skips this block.
                if (player != null) {
                    player.release();
                    videoView.setPlayer(null);
                }
            }
            holder.release();
        }
    }

    // Reports the item list repeated 500 times.
    @Override
    public final int getCount() {
        // With 3 items this gives 1500, and an empty list gives 0. The product overflows int once
        // the list passes 4,294,967 items.
        return this.items.size() * 500;
    }
}
