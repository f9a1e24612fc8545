/*
 * A coupon read from one JSON object, with the object's full text kept for toString. Serializable,
 * so a Coupon or a CouponList can travel as an Intent extra.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class Coupon implements Serializable {
    private final String mJson;
    private final String mName;
    private final int mStatus;
    private final String mExpiration;
    /**
     * The constructor never sets this: it stays null until setExpirationDate is called.
     */
    private Date mExpirationDate;

    public Coupon(JSONObject json) {
        // The whole object is kept, so keys not read here still appear in toString.
        mJson = json.toString();
        mName = json.optString("name");
        // A missing status reads as 0 and a missing expiration as "".
        mStatus = json.optInt("status");
        mExpiration = json.optString("expiration");
    }

    public String getName() {
        return mName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getExpiration() {
        return mExpiration;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        mExpirationDate = expirationDate;
    }

    /** Its JSON, so that a CouponList's string form is a JSON array. */
    @Override
    public String toString() {
        return mJson;
    }
}
