/*
 * Holder for a cached JSON response, loading flags, context, preferences and last-update date,
 * with an slf4j marker for its log lines and a listener list.
 */
package news;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class NewsGridDataProxy{
    public static final Marker marker = MarkerFactory.getMarker("NewsGridDataProxy");
    public JSONObject cachedResponse;
    public final ArrayList listeners = new ArrayList();
    public boolean loading;
    public boolean loaded;
    public Context context;
    public SharedPreferences preferences;
    public Date lastUpdated;

    /**
     * Adds under the list's own lock; duplicates are kept.
     */
    public final void addListener(AbstractNewsManager listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }
}
