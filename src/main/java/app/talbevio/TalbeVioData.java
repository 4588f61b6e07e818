/*
 * News data extended with a show policy and a list of placement policies. toJson and toString both
 * turn the placement list into a JSON array of policy strings.
 */
package app.talbevio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import news.NewsData;

public final class TalbeVioData extends NewsData {

    public ShowPolicy showPolicy;
    public ArrayList placementPolicies;

    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // showPolicy must be non-null. A NullPointerException here is not caught by the
            // JSONException handler.
            json.put("shwPlcy", showPolicy.toString());
            json.put("pP", buildPlacementPolicyArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * A null list yields an empty array. Otherwise each policy's toString() is added in list
     * order.
     */
    public final JSONArray buildPlacementPolicyArray() {
        JSONArray array = new JSONArray();

        if (placementPolicies == null) {
            return array;
        }

        try {
            // Any exception, including a ClassCastException from a non-policy element, ends the
            // loop, and the entries added so far are kept.
            for (PlacementPolicy policy : (ArrayList<PlacementPolicy>) placementPolicies) {
                array.put(policy.toString());
            }
        } catch (Exception e) {
        }
        return array;
    }

    @Override
    public final String toString() {
        ShowPolicy show = showPolicy;
        JSONArray policies = buildPlacementPolicyArray();
        return String.format("[TalbeVioData: ShowPolicy=%s, PlacementPolicy=%s, %s]", show, policies, super.toString());
    }
}
