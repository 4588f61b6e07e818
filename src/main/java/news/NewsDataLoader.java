/*
 * Turns a server response into NewsData: parseNewsData normalizes the cs value into an array, has
 * the CreativeParser held in menuItemCache build and check each creative, then takes an object
 * from the subclass's createNewsData and fills it with applyNewsFields. An exception from
 * applyNewsFields, or an empty creative list, reaches each OnErrorListener through notifyError and
 * yields null. The Object-typed fields are reused: context holds a PrecacheStrategy fallback after
 * the no-arg constructor or a Context after the other one, and menuItemCache holds the parser for
 * parsing or a SimpleArrayMap for wrapMenuItem.
 */
package news;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import promo.creative.PromoCreativeData;

public abstract class NewsDataLoader {

    public Object context;
    public Object menuItemCache;
    public Object listeners;

    /**
     * Sets context to the FIRST_THEN_ALL fallback that applyNewsFields casts back, and creates the
     * listener list that notifyError locks on.
     */
    public NewsDataLoader() {
        this.context = PrecacheStrategy.FIRST_THEN_ALL;
        this.listeners = new ArrayList();
    }

    /**
     * Listeners are copied under the list's lock, then each gets onError outside it, so a listener
     * that changes the list does not disturb this loop.
     */
    public void notifyError(JSONObject oResponse, Exception oException) {
        final ArrayList<OnErrorListener> oCallbacks = new ArrayList<OnErrorListener>();
        synchronized (this.listeners) {
            oCallbacks.addAll((ArrayList)this.listeners);
        }
        for (final OnErrorListener oListener: oCallbacks) {
            oListener.onError(oException);
        }
    }

    public abstract NewsData createNewsData();

    /**
     * Copies response settings onto oNewsData; oCreatives is stored as given, null included.
     */
    public void applyNewsFields(final NewsData oNewsData, final JSONObject oResponse, final ArrayList oCreatives) {
        int nMaxPreppingCampaigns = oResponse.optInt("mCP");
        String sPrecacheStrategy = oResponse.optString("pS");
        // Both keys are inverted: a missing or false sD or cOCD leaves swiping or close-on-click
        // enabled.
        final boolean swipingEnabled = !oResponse.optBoolean("sD");
        final boolean closeOnClick = !oResponse.optBoolean("cOCD");
        final boolean landscapeMode = oResponse.optBoolean("lM");
        boolean videoMode = false;
        // videoMode turns true at the first creative with a non-null videoUrl; each element must
        // be a PromoCreativeData.
        if (oCreatives != null && !oCreatives.isEmpty()) {
            for (final Object creative: oCreatives) {
                if (((PromoCreativeData) creative).videoUrl != null) {
                    videoMode = true;
                    break;
                }
            }
        }
        final boolean showAdLabel = oResponse.optBoolean("aL", false);
        final boolean rewardClaimed = oResponse.optBoolean("rCs", false);
        // Fallbacks apply only when a key is absent or not convertible: cBD falls back to 2000 and
        // uCSC to true, while an explicit cBD of 0 stays 0.
        final int nCloseButtonDelay = oResponse.optInt("cBD", 2000);
        final boolean customScrollCheck = oResponse.optBoolean("uCSC", true);
        // Zero, negative or missing mCP becomes 2; mCP 5 stays 5.
        if (nMaxPreppingCampaigns <= 0) {
            nMaxPreppingCampaigns = 2;
        }
        // Starts from the strategy in context, so context must hold a PrecacheStrategy here or the
        // cast throws; an unknown or missing pS keeps it.
        PrecacheStrategy oPrecacheStrategy = (PrecacheStrategy) this.context;
        if(sPrecacheStrategy != null) {
            switch (sPrecacheStrategy) {
                case "none": {
                    oPrecacheStrategy = PrecacheStrategy.NONE;
                    break;
                }
                case "first": {
                    oPrecacheStrategy = PrecacheStrategy.FIRST;
                    break;
                }
                case "first-then-open": {
                    oPrecacheStrategy = PrecacheStrategy.FIRST_THEN_OPEN;
                    break;
                }
                case "first-then-all": {
                    oPrecacheStrategy = PrecacheStrategy.FIRST_THEN_ALL;
                    break;
                }
                case "all-on-open": {
                    oPrecacheStrategy = PrecacheStrategy.ALL_ON_OPEN;
                    break;
                }
                case "all": {
                    oPrecacheStrategy = PrecacheStrategy.ALL;
                    break;
                }
            }
        }
        oNewsData.maxConcurrentPrepare = nMaxPreppingCampaigns;
        oNewsData.precacheStrategy = oPrecacheStrategy;
        oNewsData.swipingEnabled = swipingEnabled;
        oNewsData.closeOnClick = closeOnClick;
        oNewsData.creatives = oCreatives;
        oNewsData.landscapeMode = landscapeMode;
        oNewsData.videoMode = videoMode;
        oNewsData.showAdLabel = showAdLabel;
        oNewsData.rewardClaimed = rewardClaimed;
        oNewsData.closeDelayMillis = nCloseButtonDelay;
        oNewsData.useCustomScrollCheck = customScrollCheck;
    }

    public NewsData parseNewsData(final JSONObject oResponse) {
        JSONArray oNewsJSon;
        try {
            // cs may be an array, a single object or a string; the latter two are wrapped in a
            // one-element array, and a missing key gives an empty array. A wrapped string then
            // fails getJSONObject below and counts as one parse failure.
            oNewsJSon = oResponse.getJSONArray("cs");
        }
        catch (final Exception oArrayException) {
            try {
                final JSONObject oNewsData = oResponse.getJSONObject("cs");
                oNewsJSon = new JSONArray().put((Object) oNewsData);
            }
            catch (final Exception oObjectException) {
                try {
                    final String sNewsData = oResponse.getString("cs");
                    oNewsJSon = new JSONArray().put((Object)sNewsData);
                }
                catch (final Exception oStubException) {
                    oNewsJSon = new JSONArray();
                }
            }
        }
        // menuItemCache must hold the CreativeParser here; a fresh creative is made for each array
        // element.
        final CreativeParser oParser = (CreativeParser)this.menuItemCache;
        final ArrayList oCreatives;
        if (oNewsJSon != null && oNewsJSon.length() != 0) {
            oCreatives = new ArrayList(oNewsJSon.length());
            for (int i = 0; i < oNewsJSon.length(); ++i) {
                final PromoCreativeData oCreative = oParser.createCreative();
                try {
                    // Positions are 1-based. A creative that fails parsing or validation is
                    // skipped after each parser listener gets onParseFailed; with three entries
                    // where the second fails, the list holds positions 1 and 3.
                    oParser.parseCreative(oCreative, oNewsJSon.getJSONObject(i), i + 1);
                    oParser.validateCreative(oCreative);
                }
                catch (final Exception oCreativeException) {
                    final ArrayList<PromoCallback> oCallbacks = new ArrayList<PromoCallback>();
                    synchronized (oParser.listeners) {
                        oCallbacks.addAll(oParser.listeners);
                    }
                    for (final PromoCallback oListener : oCallbacks) {
                        oListener.onParseFailed();
                    }
                    continue;
                }
                oCreatives.add(oCreative);
            }
        }
        else {
            // No entries gives null creatives, which, like a list emptied by failures, ends in the
            // No promo data error below.
            oCreatives = null;
        }
        final NewsData oNewsData2 = this.createNewsData();
        try {
            this.applyNewsFields(oNewsData2, oResponse, oCreatives);
            // Exceptions from applyNewsFields and this empty check go to notifyError and return
            // null instead of propagating.
            if (oNewsData2.creatives == null || oNewsData2.creatives.isEmpty()) {
                throw new IllegalArgumentException("No promo data!");
            }
        }
        catch (final Exception oException) {
            this.notifyError(oResponse, oException);
            return null;
        }
        return oNewsData2;
    }

    /**
     * Items that are not SupportMenuItem are returned unchanged. Others are wrapped once, cached in
     * menuItemCache keyed by the item, and reused. This requires context to hold a Context and
     * menuItemCache to be null or already that cache.
     */
    public MenuItem wrapMenuItem(final MenuItem oOriginalMenuItem) {
        if (!(oOriginalMenuItem instanceof SupportMenuItem)) {
            return oOriginalMenuItem;
        }
        final SupportMenuItem oSupportMenuItem = (SupportMenuItem) oOriginalMenuItem;
        if (this.menuItemCache == null) {
            this.menuItemCache = new SimpleArrayMap();
        }
        MenuItem oWrappedMenuItem = (MenuItem) ((SimpleArrayMap)this.menuItemCache).get((Object)oSupportMenuItem);
        if (oWrappedMenuItem == null) {
            oWrappedMenuItem = (MenuItem)new MenuItemWrapperICS((Context) this.context, oSupportMenuItem);
            ((SimpleArrayMap)this.menuItemCache).put((Object)oSupportMenuItem, (Object)oWrappedMenuItem);
        }
        return oWrappedMenuItem;
    }

    /**
     * Sets only context; listeners and menuItemCache stay null.
     */
    public NewsDataLoader(final Context oContext) {
        this.context = oContext;
    }
}
