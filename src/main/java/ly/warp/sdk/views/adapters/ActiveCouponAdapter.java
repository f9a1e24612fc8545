/*
 * Shows a CouponList in a RecyclerView, one item_coupon row per coupon with its name and
 * expiration, in the list's own order with no filtering or sorting here. A tap on a row emits that
 * row's Coupon through a PublishSubject, which getPositionClicks exposes for the screen to
 * subscribe to.
 */
package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;

public class ActiveCouponAdapter extends RecyclerView.Adapter<ActiveCouponAdapter.CouponViewHolder> {

    private final Context mContext;
    private final CouponList mCoupons;
    /**
     * A PublishSubject delivers only to observers subscribed at the moment of the tap; earlier
     * taps are not replayed.
     */
    private final PublishSubject<Coupon> mOnClickSubject = PublishSubject.create();

    public ActiveCouponAdapter(Context context, CouponList coupons) {
        mContext = context;
        // The list is kept by reference, so later changes to it show only after a notify call.
        mCoupons = coupons;
    }

    public Observable<Coupon> getPositionClicks() {
        return mOnClickSubject;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new CouponViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        Coupon coupon = mCoupons.get(position);
        holder.mTvName.setText(coupon.getName());
        holder.mTvExpiration.setText(coupon.getExpiration());
        // Set on every bind, so a recycled row reports the coupon it now shows, not the one it was
        // first created for.
        holder.itemView.setOnClickListener(view -> mOnClickSubject.onNext(coupon));
    }

    @Override
    public int getItemCount() {
        return mCoupons.size();
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final TextView mTvExpiration;

        CouponViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tv_coupon_name);
            mTvExpiration = view.findViewById(R.id.tv_coupon_expiration);
        }
    }
}
