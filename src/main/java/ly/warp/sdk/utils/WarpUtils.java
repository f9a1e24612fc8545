/*
 * Logs under the tag WarplySDK and stores two on/off flags, for trackers and for lifecycle
 * analytics, in the private SharedPreferences file ly.warp.sdk.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** The flags are kept in the SDK's SharedPreferences, off until the host turns them on. */
public class WarpUtils {
    private static final String TRACKERS_ENABLED = "trackers_enabled";
    private static final String LIFECYCLE_ANALYTICS_ENABLED = "lifecycle_analytics_enabled";

    public static void log(String message) {
        Log.i("WarplySDK", message);
    }

    public static boolean getTrackersEnabled(Context context) {
        return prefs(context).getBoolean(TRACKERS_ENABLED, false);
    }

    public static void setTrackersEnabled(Context context, boolean enabled) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a getter
        // called right after sees the new value.
        prefs(context).edit().putBoolean(TRACKERS_ENABLED, enabled).apply();
    }

    public static boolean getIsLIFECYCLEANALYTICSENABLED(Context context) {
        return prefs(context).getBoolean(LIFECYCLE_ANALYTICS_ENABLED, false);
    }

    public static void setIsLIFECYCLEANALYTICSENABLED(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(LIFECYCLE_ANALYTICS_ENABLED, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Any Context of the app opens the same file by this name.
        return context.getSharedPreferences("ly.warp.sdk", Context.MODE_PRIVATE);
    }
}
