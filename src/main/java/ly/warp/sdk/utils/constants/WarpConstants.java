/*
 * DEBUG switches on stack traces in CouponList; the MicroApp names are the keys read from the
 * server preferences.
 */
package ly.warp.sdk.utils.constants;

public class WarpConstants {
    public static final boolean DEBUG = true;

    public enum MicroApp {
        CUSTOM_ANALYTICS
    }
}
