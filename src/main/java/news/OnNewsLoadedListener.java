/*
 * Callback given a JSON response, its cache date and a from-cache flag.
 */
package news;

import java.util.Date;

import org.json.JSONObject;

public interface OnNewsLoadedListener {
    void onLoaded(JSONObject oResponse, Date dtCacheDate, boolean isFromCache);
}
