/*
 * Campaigns built from a JSON array; an element that is not an object makes getJSONObject throw,
 * and the whole construction fails.
 */
package ly.warp.sdk.io.models;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class CampaignList extends ArrayList<Campaign> {
    public CampaignList() {
    }

    public CampaignList(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            add(new Campaign(json.getJSONObject(i)));
        }
    }
}
