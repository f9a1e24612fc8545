/*
 * An in-app campaign read from one object of the /inapp answer; optString turns a missing key into
 * "", so getEvent never returns null, which the equals call in showInAppCampaign relies on.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

public class Campaign {
    private final String mEvent;
    private final String mTitle;
    private final String mMessage;

    public Campaign(JSONObject json) {
        mEvent = json.optString("event");
        mTitle = json.optString("title");
        mMessage = json.optString("message");
    }

    public String getEvent() {
        return mEvent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
