/*
 * Plays a host app: it starts the SDK against the server named by the system property "server",
 * turns trackers on, opens the active coupons screen for the JSON file named by "coupons" and
 * prints each row as "name | expiration". drain() is the sync point: it queues one inbox fetch and
 * waits for that fetch's callback, which can only come after every earlier network task.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.ActiveCouponsActivity;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;

/** A host app's part, with Robolectric as the host; the README runs it. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Warply.init(app, System.getProperty("server"));
        WarpUtils.setTrackersEnabled(app, true);
        // Waits for the /config load, so the preferences are in place before the screen opens.
        drain();

        CouponList coupons = new CouponList(Files.readString(Path.of(System.getProperty("coupons"))), true);
        Intent intent = new Intent(app, ActiveCouponsActivity.class).putExtra("couponlist", coupons);
        ViewGroup rows = Robolectric.buildActivity(ActiveCouponsActivity.class, intent).setup().get().findViewById(R.id.rv_active_coupons);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_coupon_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_coupon_expiration)).getText());
        }
        // Lets the POSTs the screen queued reach the server before the run ends.
        drain();
    }

    /** Waits until the SDK's network thread has done all that was asked of it, and its callbacks ran. */
    static void drain() throws InterruptedException {
        // A one-element array, so the anonymous callback can write the flag.
        boolean[] done = {false};
        Warply.getInboxInApp(new WarplyInboxRequest(), new CallbackReceiver<CampaignList>() {
            @Override
            public void onSuccess(CampaignList result) {
                done[0] = true;
            }

            @Override
            public void onFailure(int errorCode) {
                done[0] = true;
            }
        });
        // Robolectric runs main-Looper posts only when the Looper is idled, so the loop idles it
        // until the callback has run; a failure ends the wait too.
        while (!done[0]) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
