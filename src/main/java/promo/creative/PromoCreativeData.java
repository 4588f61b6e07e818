/*
 * Holds the fields of one promo creative and serialises them to a JSONObject with short keys, or
 * to a readable string. toJson stores timestamp as epoch milliseconds and the two alignments as
 * their toString text.
 */
package promo.creative;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCreativeData {

    public Date timestamp;
    public String creativeId;
    public int position;
    public String backgroundImageUrl;
    public String overlayImageUrl;
    public String impressionUrl;
    public String clickUrl;
    public String actionUrl;
    public VerticalAlignment backgroundImagePosition;
    public VerticalAlignment overlayImagePosition;
    public String videoUrl;

    /**
     * timestamp and both position fields must be non-null, as methods are called on them; null URL
     * fields are left out, since org.json's put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", creativeId);
            obj.put("ts", timestamp.getTime());
            obj.put("bckImgUrl", backgroundImageUrl);
            obj.put("bckImgPos", backgroundImagePosition.toString());
            obj.put("ovrImgUrl", overlayImageUrl);
            obj.put("ovrImgPos", overlayImagePosition.toString());
            obj.put("impUrl", impressionUrl);
            obj.put("clkUrl", clickUrl);
            obj.put("actUrl", actionUrl);
            obj.put("pos", position);
            obj.put("vUrl", videoUrl);

        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep toJson free of a
            // throws clause.
            throw new RuntimeException(e);
        }
        return obj;
    }

    @Override
    public String toString() {
        // position is an int, so %d formats it directly; a null timestamp throws here because
        // toString is called on it.
        return String.format("[PromoCreativeData: id=%s, position=%d, timestamp=%s, backgroundImageUrl=%s, backgroundImagePosition=%s, overlayImageUrl=%s, overlayImagePosition=%s, impressionUrl=%s, clickUrl=%s, actionUrl=%s, videoUrl=%s]", creativeId, position, timestamp.toString(), backgroundImageUrl, backgroundImagePosition, overlayImageUrl, overlayImagePosition, impressionUrl, clickUrl, actionUrl, videoUrl);
    }

}
