package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** The flags are kept in the SDK's SharedPreferences, off until the host turns them on. */
public class WarpUtils {
    public static void log(String message) {
        Log.i("WarplySDK", message);
    }

    public static boolean getTrackersEnabled(Context context) {
        return prefs(context).getBoolean("trackers_enabled", false);
    }

    public static void setTrackersEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("trackers_enabled", enabled).apply();
    }

    public static boolean getIsLIFECYCLEANALYTICSENABLED(Context context) {
        return prefs(context).getBoolean("lifecycle_analytics_enabled", false);
    }

    public static void setIsLIFECYCLEANALYTICSENABLED(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("lifecycle_analytics_enabled", enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ly.warp.sdk", Context.MODE_PRIVATE);
    }
}
