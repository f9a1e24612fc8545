/*
 * Shows the user's active coupons, those whose status is 1, in a vertical list ordered by
 * expiration, or an empty-state message when none remain. onCreate rebuilds the list from the
 * serialized "couponlist" extra, filters and sorts it, and only then decides between the list and
 * the empty message. Taps on a row are logged as a tracker event and open CouponInfoActivity with
 * that coupon. The screen view is logged through WarplyAnalyticsManager on each resume.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.views.adapters.ActiveCouponAdapter;

public class ActiveCouponsActivity extends Activity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvEmptyCoupons;
    private RecyclerView mRecyclerCoupons;
    private ActiveCouponAdapter mAdapterCoupons;

    /**
     * Starts empty so that a launch without the "couponlist" extra falls through to the
     * empty-state message instead of a null list.
     */
    private CouponList mCouponList = new CouponList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_coupons);

        if (getIntent().getExtras() != null) {
            if (getIntent().getSerializableExtra("couponlist") != null) {
                // The extra is turned back into text and re-parsed into a fresh CouponList, so the
                // coupons shown are new objects built from that text.
                mCouponList = new CouponList(getIntent().getSerializableExtra("couponlist").toString(), true);
                CouponList cpnlist = new CouponList();

                // Keep only active coupons, sorted by expiration date
                for (Coupon cpn : mCouponList) {
                    if (cpn.getStatus() == 1) {
                        // A new formatter is made per coupon; the pattern needs both date and
                        // minutes, so a value holding only a date fails to parse.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // Preset to the current time, so a coupon whose expiration fails to parse
                        // keeps "now" as its date and sorts among the others by that moment.
                        Date newDate = new Date();
                        try {
                            newDate = simpleDateFormat.parse(cpn.getExpiration());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        cpn.setExpirationDate(newDate);
                        cpnlist.add(cpn);

                    }
                }
                // Ascending order, so the coupon expiring soonest is first; every coupon in
                // cpnlist has had its expiration date set just above, so the comparison has a date
                // on both sides.
                Collections.sort(cpnlist, (coupon1, coupon2) -> coupon1.getExpirationDate().compareTo(coupon2.getExpirationDate()));

                // Clearing and refilling the same list keeps mCouponList as the one instance later
                // handed to the adapter.
                mCouponList.clear();
                mCouponList.addAll(cpnlist);


            }
        }

        mIvBack = findViewById(R.id.iv_coupons_close);
        mTvEmptyCoupons = findViewById(R.id.tv_no_coupons);

        // The RecyclerView and adapter are set up only when at least one active coupon survived
        // filtering.
        if (!mCouponList.isEmpty()) {
            mRecyclerCoupons = findViewById(R.id.rv_active_coupons);
            mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mAdapterCoupons = new ActiveCouponAdapter(this, mCouponList);
            mRecyclerCoupons.setAdapter(mAdapterCoupons);
            mAdapterCoupons.getPositionClicks()
                    .doOnNext(coupon -> {
                                // Tracker event id becomes "Coupon:<name>", which logTrackersEvent
                                // prefixes again with "click:".
                                WarplyAnalyticsManager.logTrackersEvent("click", "Coupon".concat(":").concat(coupon.getName()));
                                Intent intent = new Intent(this, CouponInfoActivity.class);
                                intent.putExtra("coupon", coupon);
                                startActivity(intent);
                            }
                    )
                    .doOnError(error -> {
                    })
                    .subscribe();
        } else {
            mTvEmptyCoupons.setVisibility(View.VISIBLE);
        }
        // Runs after findViewById has assigned mIvBack, which initViews uses.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        WarplyAnalyticsManager.logTrackersEvent("screen", "ActiveCouponsScreen");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_coupons_close) onBackPressed();

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initViews() {
        mIvBack.setOnClickListener(this);
    }
}
