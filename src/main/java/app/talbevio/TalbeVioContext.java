/*
 * Per-placement context that adds the button preparer and two rotation counters to BaseContext.
 * TalbeVioManager reads and updates the counters.
 */
package app.talbevio;

import app.base.BaseContext;
import news.NewsData;

/**
 * TalbeVioManager persists openCount and lastShownPosition to SharedPreferences whenever they
 * change.
 */
public final class TalbeVioContext extends BaseContext {
    /**
     * Supplies the handlers that findButtonHandler searches and that onClose prepares again.
     */
    public TalbeVioButtonsPreparer preparer;
    public int openCount;
    public int lastShownPosition;

    @Override
    public final String toString() {
        int openCount = this.openCount;
        int nextPos = this.lastShownPosition;
        Object data = this.data;
        // data is cast to NewsData for formatting. Any other type throws ClassCastException from
        // toString.
        return String.format("[TalbeVioContext: OpenCount=%d, LastNextShownCreativePosition=%d, Data=%s]", openCount, nextPos, (NewsData) data);
    }

    /**
     * The placement index is handed unchanged to BaseContext.
     */
    public TalbeVioContext(int placementIndex) {
        super(placementIndex);
    }
}
