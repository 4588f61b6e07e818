/*
 * Builds TalbeVioData from news JSON. After the base fields are applied, it reads the show policy
 * from sP and the placement policies from pP, maps known strings to enum values, and falls back to
 * defaults.
 */
package app.talbevio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

import news.NewsData;
import news.NewsDataLoader;
import app.lazy.LogUtils;

public final class TalbeVioDataParser extends NewsDataLoader {
    /**
     * Used whenever sP is missing, empty or not one of the recognised values.
     */
    public ShowPolicy defaultShowPolicy;

    @Override
    public final NewsData createNewsData() {
        return new TalbeVioData();
    }

    @Override
    public final void applyNewsFields(NewsData data, JSONObject jsonObject, ArrayList list) {
        super.applyNewsFields(data, jsonObject, list);
        TalbeVioData manualData = (TalbeVioData) data;

        // optString gives an empty string when sP is missing, and that falls through to
        // defaultShowPolicy below.
        String showPolicyStr = jsonObject.optString("sP");
        JSONArray policyJsonArray = jsonObject.optJSONArray("pP");

        // pP may be an array, a single object, or another value such as a bare string. Each
        // non-array form is wrapped into a one-element array.
        if (policyJsonArray == null) {
            JSONObject policySingle = jsonObject.optJSONObject("pP");
            if (policySingle != null) {
                policyJsonArray = new JSONArray();
                policyJsonArray.put(policySingle);
            } else {
                String fallbackStr = jsonObject.optString("pP", null);
                if (fallbackStr != null) {
                    policyJsonArray = new JSONArray();
                    policyJsonArray.put(fallbackStr);
                }
            }
        }

        // Example: pP missing gives [DEFAULT]. ["pause","bogus","end"] gives [PAUSE, END]. []
        // gives an empty list, because the default is added only when pP is absent.
        ArrayList placementPolicies = new ArrayList(1);
        PlacementPolicy defaultPolicy = PlacementPolicy.DEFAULT;

        if (policyJsonArray == null) {
            placementPolicies.add(defaultPolicy);
        } else {
            try {
                int i = 0;
                // Unrecognised strings are skipped. A wrapped object is read back as its JSON
                // text, matches no case and is dropped.
                while (i < policyJsonArray.length()) {
                    String policyStr = policyJsonArray.optString(i);
                    switch (policyStr) {
                        case "default":
                            placementPolicies.add(defaultPolicy);
                            break;
                        case "pause":
                            placementPolicies.add(PlacementPolicy.PAUSE);
                            break;
                        case "end":
                            placementPolicies.add(PlacementPolicy.END);
                            break;
                    }
                    i++;
                }
            } catch (Exception e) {
                Logger log = LogUtils.getLogger();
                log.getClass();
            }
        }

        ShowPolicy showPolicy = defaultShowPolicy;
        // Only none and roll-right override the default; any other value, including roll-left or
        // empty, keeps defaultShowPolicy.
        if (showPolicyStr != null) {
            switch (showPolicyStr) {
                case "none":
                    showPolicy = ShowPolicy.NONE;
                    break;
                case "roll-right":
                    showPolicy = ShowPolicy.ROLL_RIGHT;
                    break;
            }
        }

        manualData.showPolicy = showPolicy;
        manualData.placementPolicies = placementPolicies;
    }
}
