/*
 * Plain holder for a news set's display settings and its creative list, as filled by
 * NewsDataLoader.applyNewsFields. toJson writes the settings and each creative's own JSON under
 * short keys; toString gives a log line with most of the same values.
 */
package news;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import promo.creative.PromoCreativeData;

public class NewsData {
    public int maxConcurrentPrepare;
    public PrecacheStrategy precacheStrategy;
    public boolean swipingEnabled;
    public boolean closeOnClick;
    /**
     * Raw list whose elements toJson casts to PromoCreativeData; null means no creatives and
     * leaves out the cs key.
     */
    public ArrayList creatives;
    public boolean landscapeMode;
    public boolean videoMode;
    public boolean showAdLabel;
    public boolean rewardClaimed;
    public int closeDelayMillis;
    public boolean useCustomScrollCheck;

    public JSONObject toJson() {
        final JSONObject oJSon = new JSONObject();
        try {
            // Zero is treated as unset and left out, so the JSON then has no maxConcPrep key.
            if (this.maxConcurrentPrepare != 0) {
                oJSon.put("maxConcPrep", this.maxConcurrentPrepare);
            }
            // precacheStrategy must be set: a null here throws NullPointerException, which the
            // JSONException handler does not catch.
            oJSon.put("preCachStrgy", (Object)this.precacheStrategy.toString());
            oJSon.put("swpEnbld", this.swipingEnabled);
            oJSon.put("xClkEnbld", this.closeOnClick);
            oJSon.put("showAdLabel", this.showAdLabel);
            if (this.creatives != null) {
                final JSONArray oCreativesJSon = new JSONArray();
                for (int i = 0; i < this.creatives.size(); ++i) {
                    oCreativesJSon.put(((PromoCreativeData) this.creatives.get(i)).toJson());
                }
                oJSon.put("cs", (Object)oCreativesJSon);
            }
            oJSon.put("lM", this.landscapeMode);
            oJSon.put("vM", this.videoMode);
            oJSon.put("rC", this.rewardClaimed);
            oJSon.put("cBD", this.closeDelayMillis);
            oJSon.put("uCSC", this.useCustomScrollCheck);
        }
        catch (JSONException oException) {
            oException.printStackTrace();
        }
        return oJSon;
    }

    @Override
    public String toString() {
        String sCreativesLog = "";
        // Creatives are joined by their toString with commas and no spaces, so creatives A and B
        // give A,B; a null or empty list gives an empty string.
        if (this.creatives != null && !this.creatives.isEmpty()) {
            final StringBuilder oCreativesLog = new StringBuilder();
            final Iterator oIterator = this.creatives.iterator();
            while (oIterator.hasNext()) {
                final Object oCreative = oIterator.next();
                oCreativesLog.append("");
                oCreativesLog.append(oCreative);
                oCreativesLog.append("");
                if (oIterator.hasNext()) {
                    oCreativesLog.append(",");
                }
            }
            sCreativesLog = oCreativesLog.toString();
        }
        // showAdLabel, closeDelayMillis and useCustomScrollCheck are not part of this line.
        return String.format("[NewsData: MaxConcurrentPrepare=%d, PrecacheStrategy=%s, IsSwipingEnabled=%b, ShouldCloseOnClick=%b, LandscapeMode=%b, VideoMode=%b, Creatives=%s, RewardClaimed=%b]", this.maxConcurrentPrepare, this.precacheStrategy, this.swipingEnabled, this.closeOnClick, this.landscapeMode, this.videoMode, sCreativesLog, this.rewardClaimed);
    }
}
