/*
 * Coupons parsed from the text of a JSON array.
 */
package ly.warp.sdk.io.models;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import ly.warp.sdk.utils.constants.WarpConstants;

public class CouponList extends ArrayList<Coupon> {
    public CouponList() {
    }

    public CouponList(String json, boolean isJsonArray) {
        // Text that is not an array gives an empty list; an element that is not an object stops
        // parsing and keeps the coupons added before it; both print the stack trace while DEBUG is
        // on.
        try {
            JSONArray coupons = new JSONArray(json);
            for (int i = 0; i < coupons.length(); i++) {
                add(new Coupon(coupons.getJSONObject(i)));
            }
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
