package app.promo.news;

import android.widget.RadioButton;

public final class RadioPageListener implements g4.b_2.h_2 {
    public final SelsaNixController owner;

    public RadioPageListener(final SelsaNixController owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final int position) {
        // The modulo wraps positions, e.g. position 7 with 5 items checks indicator 2. An empty
        // item list throws ArithmeticException.
        final int n = position % owner.pagerAdapter.items.size();
        final RadioButton[] indicators = owner.indicators;
        // Skips pages with no matching indicator.
        if (n < indicators.length) {
            indicators[n].setChecked(true);
        }
    }
}
