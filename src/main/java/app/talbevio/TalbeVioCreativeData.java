/*
 * Creative data with three button URLs on top of NewsCreativeData. It serializes them into the
 * base JSON and includes them in its text form.
 */
package app.talbevio;

import org.json.JSONException;
import org.json.JSONObject;

import news.NewsCreativeData;

public final class TalbeVioCreativeData extends NewsCreativeData {

    public String buttonImageUrl;
    public String buttonImpressionUrl;
    public String buttonClickUrl;

    @Override
    public final JSONObject toJson() {
        // The button keys are added to the JSON built by the base class.
        JSONObject obj = super.toJson();

        try {
            // Written under btnImgUrl, while TalbeVioCreativeParser reads btIU, so this output
            // does not round-trip through the parser.
            obj.put("btnImgUrl", buttonImageUrl);
            // The impression and click keys are written only when non-null. After parsing they
            // hold empty strings rather than null, so parsed creatives always write both.
            if (buttonImpressionUrl != null) obj.put("gBIU", buttonImpressionUrl);
            if (buttonClickUrl != null) obj.put("gBCU", buttonClickUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public final String toString() {
        String imgUrl = buttonImageUrl;
        String impressionUrl = buttonImpressionUrl;
        String clickUrl = buttonClickUrl;
        String base = super.toString();
        return "[TalbeVioCreativeData: ButtonImageUrl=" + imgUrl + ", ButtonImpressionUrl=" + impressionUrl + ", ButtonClickUrl=" + clickUrl + ", " + base + "]";
    }
}
