/*
 * Shows one coupon's name and expiration, reusing the list row layout item_coupon so the same view
 * ids apply; the starting Intent must carry a Coupon as the Serializable extra "coupon".
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;

public class CouponInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_coupon);

        Coupon coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        ((TextView) findViewById(R.id.tv_coupon_name)).setText(coupon.getName());
        ((TextView) findViewById(R.id.tv_coupon_expiration)).setText(coupon.getExpiration());
    }
}
