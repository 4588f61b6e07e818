/*
 * Keeps the footer radio buttons in step with the pager. The selected position is wrapped by the
 * item count, so position 12 with 5 items checks indicator 2, and positions past the last
 * indicator check nothing.
 */
package app.promo.news;

import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

public final class RadioPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final SelsaNixController owner;

    public RadioPageListener(final SelsaNixController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(final int position) {
        final int n = position % owner.pagerAdapter.items.size();
        final RadioButton[] indicators = owner.footerIndicators;
        if (n < indicators.length) {
            indicators[n].setChecked(true);
        }
    }
}
