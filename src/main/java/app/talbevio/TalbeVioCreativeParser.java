/*
 * Parses and validates the button creative variant. createCreative supplies the subclass,
 * parseCreative fills the base fields and then the three button URLs, and validateCreative adds a
 * non-empty check for the image URL.
 */
package app.talbevio;

import org.json.JSONObject;

import promo.creative.PromoCreativeData;
import news.CreativeParser;
import news.Preconditions;

public final class TalbeVioCreativeParser extends CreativeParser {

    @Override
    public final PromoCreativeData createCreative() {
        return new TalbeVioCreativeData();
    }

    @Override
    public final void parseCreative(PromoCreativeData creative, JSONObject jsonObject, int type) {
        // Base fields are parsed first; the cast below assumes creative came from createCreative.
        super.parseCreative(creative, jsonObject, type);
        TalbeVioCreativeData manualCreative = (TalbeVioCreativeData) creative;

        // optString returns an empty string for a missing key. These fields are therefore never
        // null after parsing, and a missing image key is caught only by validateCreative.
        String buttonImageUrl = jsonObject.optString("btIU");
        String impressionUrl = jsonObject.optString("gBIU");
        String clickUrl = jsonObject.optString("gBCU");

        manualCreative.buttonImageUrl = buttonImageUrl;
        manualCreative.buttonImpressionUrl = impressionUrl;
        manualCreative.buttonClickUrl = clickUrl;
    }

    @Override
    public final void validateCreative(PromoCreativeData data) {
        super.validateCreative(data);

        TalbeVioCreativeData manualData = (TalbeVioCreativeData) data;

        // Empty or missing btIU rejects the creative; the impression and click URLs are not
        // checked.
        Preconditions.checkNotEmpty(manualData.buttonImageUrl, "buttonImageUrl must not be empty");
    }
}
