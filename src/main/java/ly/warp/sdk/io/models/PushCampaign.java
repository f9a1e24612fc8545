/*
 * A push payload's session id, or null when "session_uuid" is absent, because of the null
 * fallback.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

public class PushCampaign {
    private final String mSessionUUID;

    public PushCampaign(JSONObject payload) {
        mSessionUUID = payload.optString("session_uuid", null);
    }

    public String getSessionUUID() {
        return mSessionUUID;
    }
}
