/*
 * News creative that adds button, news and advertised-app fields to PromoCreativeData and extends
 * its JSON and string forms with them.
 */
package news;

import org.json.JSONException;
import org.json.JSONObject;

import promo.creative.PromoCreativeData;

public class NewsCreativeData extends PromoCreativeData {
    public int newsId;
    public String buttonText;
    public ButtonType buttonType;
    public boolean panoramicView;
    public String advertisedAppId;
    public boolean advertisedAppInstalled;
    public boolean onlyButtonClickable;

    @Override
    public JSONObject toJson() {
        // Adds keys to the parent's JSON. A null buttonText or advertisedAppId leaves its key out,
        // since org.json put with null removes the mapping, while buttonType must be non-null
        // because toString is called on it.
        JSONObject oJSon = super.toJson();
        try {
            oJSon.put("nwsId", newsId);
            oJSon.put("btnTxt", buttonText);
            oJSon.put("btnTyp", buttonType.toString());
            oJSon.put("advAppId", advertisedAppId);
            // advAppIdInst is written only when true, so false shows as the key's absence.
            if (advertisedAppInstalled) {
                oJSon.put("advAppIdInst", advertisedAppInstalled);
            }
            oJSon.put("cVM", panoramicView);
            oJSon.put("oBC", onlyButtonClickable);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return oJSon;
    }

    @Override
    public String toString() {
        return String.format("[NewsCreativeData: NewsId=%d, ButtonText=%s, ButtonType=%s, AdvertisedAppId=%s, IsAdvertisedAppInstalled=%b, PanoramicView=%b, OnlyButtonClickable:%b %s]",
                newsId, buttonText, buttonType, advertisedAppId, advertisedAppInstalled, panoramicView, onlyButtonClickable, super.toString());
    }
}
