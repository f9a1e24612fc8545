/*
 * Holds the JSON from GET /config and answers whether a microapp is switched on.
 */
package ly.warp.sdk.utils.managers;

import org.json.JSONObject;

import ly.warp.sdk.utils.constants.WarpConstants;

/** Answers from the server's preferences, e.g. {"CUSTOM_ANALYTICS": true}. */
public class WarplyServerPreferencesManager {
    /**
     * volatile because the network thread sets it while other threads read it; until a config
     * loads it is empty, so every microapp reads as off.
     */
    private static volatile JSONObject sPreferences = new JSONObject();

    public static void setPreferences(JSONObject preferences) {
        sPreferences = preferences;
    }

    public static boolean isMicroAppActive(WarpConstants.MicroApp microApp) {
        return sPreferences.optBoolean(microApp.name());
    }
}
