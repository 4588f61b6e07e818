/*
 * Hierarchy listener that shows a placeholder when a child is added. It hides the placeholder as
 * GONE once the placeholder's own child count drops to zero or below.
 */
package app.promo.news;

import android.view.View;
import android.view.ViewGroup;

import app.lazy.LogUtils;

import com.ixtenix.promo.news.ui.SoftViewPlaceholderView;

import java.util.Objects;

import org.slf4j.Logger;

public final class PlaceholderVisibilityListener implements ViewGroup.OnHierarchyChangeListener {
    public final SoftViewPlaceholderView placeholder;

    public PlaceholderVisibilityListener(SoftViewPlaceholderView placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public final void onChildViewAdded(View parent, View child)
    {
        Logger logger = LogUtils.getLogger();
        Objects.toString(parent);
        Objects.toString(child);
        logger.getClass();
        SoftViewPlaceholderView placeholder = this.placeholder;
        // isShown is also false when an ancestor is hidden or the view is detached, so VISIBLE may
        // be set on a view already marked visible.
        if (!placeholder.isShown()) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        Logger logger = LogUtils.getLogger();
        Objects.toString(parent);
        Objects.toString(child);
        logger.getClass();
        SoftViewPlaceholderView placeholder = this.placeholder;
        // GONE, unlike INVISIBLE, also gives up the placeholder's layout space.
        if (placeholder.getChildCount() <= 0) {
            placeholder.setVisibility(View.GONE);
        }
    }
}
