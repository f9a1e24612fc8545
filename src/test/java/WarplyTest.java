/*
 * Runs the SDK against BackendStub on a local port, with a fresh temp directory per test, and
 * checks what reaches the server: posted() drains the network queue and returns the POST lines
 * received since its last call. The tests cover the coupons screen and its tap, analytics gated by
 * the CUSTOM_ANALYTICS server preference, the tracker and lifecycle flags, the push endpoints and
 * the in-app dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.ActiveCouponsActivity;
import ly.warp.sdk.activities.CouponInfoActivity;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.PushCampaign;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class WarplyTest {
    /**
     * Filled by the stub's server thread and read by the test thread, hence a concurrent queue.
     */
    private final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Path dir;
    private String url;

    @Before
    public void start() throws Exception {
        dir = Files.createTempDirectory("backend");
        // org.json accepts single quotes. 'promo' comes second, so the dialog test shows a match
        // by event rather than by position.
        Files.writeString(dir.resolve("inapp.json"), "[{'event':'other','title':'No'},{'event':'promo','title':'Hi'}]");
        // Port 0 lets the system pick a free port, which is read back from the server.
        url = "http://localhost:" + BackendStub.start(0, dir, posts::add).getAddress().getPort();
        init(true);
        WarpUtils.setTrackersEnabled(app, true);
    }

    private void init(boolean analytics) throws Exception {
        // config.json is rewritten before init, so its GET /config reads the new flag; the drain
        // waits for that load.
        Files.writeString(dir.resolve("config.json"), "{'CUSTOM_ANALYTICS':" + analytics + "}");
        Warply.init(app, url);
        HostExample.drain();
    }

    private String posted() throws Exception {
        // The stub records a POST before it answers, and request() waits for the answer, so after
        // the drain every queued POST is in posts.
        HostExample.drain();
        // Lines are joined by \n in arrival order, then cleared, so each call sees only new POSTs;
        // for example "time_submitted":1234567890 becomes "time_submitted":S.
        String lines = String.join("\n", posts);
        posts.clear();
        // time_submitted is in seconds: ten digits
        return lines.replaceAll("(\"time_submitted\":)\\d{10}", "$1S");
    }

    private ActiveCouponsActivity screen(String coupons) {
        // The list travels as a Serializable extra; setup() takes the activity through to resumed,
        // so the rows are laid out.
        Intent intent = new Intent(app, ActiveCouponsActivity.class).putExtra("couponlist", new CouponList(coupons, true));
        return Robolectric.buildActivity(ActiveCouponsActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void screenShowsActiveCouponsSoonestFirst() throws Exception {
        ViewGroup rows = screen("[{'name':'Noon','status':1,'expiration':'2030-01-01 12:30'},"
                + "{'name':'Used','status':0},"
                + "{'name':'Nine','status':1,'expiration':'2030-01-01 09:00'}]").findViewById(R.id.rv_active_coupons);
        // Used has status 0 and is dropped; the other two are ordered by expiration, 09:00 before
        // 12:30, so Nine is row 0 and Noon is row 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("Nine", text(rows.getChildAt(0), R.id.tv_coupon_name));
        assertEquals("2030-01-01 12:30", text(rows.getChildAt(1), R.id.tv_coupon_expiration));
        assertTrue(posted().contains("\"event_id\":\"screen:ActiveCouponsScreen\""));

        ActiveCouponsActivity empty = screen("[{'name':'Used','status':0}]");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_coupons).getVisibility());
        empty.findViewById(R.id.iv_coupons_close).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void tapPostsClickAndOpensDetails() throws Exception {
        ActiveCouponsActivity activity = screen("[{'name':'Gift','status':1,'expiration':'2030-05-01 14:30'}]");
        ((ViewGroup) activity.findViewById(R.id.rv_active_coupons)).getChildAt(0).performClick();
        assertTrue(posted().contains("\"event_id\":\"click:Coupon:Gift\""));
        // The Intent that the tap started is replayed into CouponInfoActivity, to check that it
        // carries the tapped coupon.
        Intent started = shadowOf(activity).getNextStartedActivity();
        View info = Robolectric.buildActivity(CouponInfoActivity.class, started).setup().get().getWindow().getDecorView();
        assertEquals("Gift", text(info, R.id.tv_coupon_name));
        assertEquals("2030-05-01 14:30", text(info, R.id.tv_coupon_expiration));
    }

    @Test
    public void eventsArePostedOnlyWhenAnalyticsAreActive() throws Exception {
        WarplyAnalyticsManager.logUrgentEvent("Home", "Tap", new JSONObject().put("k", "v"));
        // With CUSTOM_ANALYTICS on, an urgent event goes to /context wrapped under
        // inapp_analytics.
        assertEquals("POST /context {\"inapp_analytics\":{\"page_id\":\"Home\",\"event_id\":\"Tap\","
                + "\"time_submitted\":S,\"action_metadata\":{\"k\":\"v\"}}}", posted());

        // Reloading the config with false switches analytics off, so nothing is posted.
        init(false);
        WarplyAnalyticsManager.logUrgentEvent("Home", "Tap", null);
        assertEquals("", posted());
    }

    @Test
    public void trackerAndLifecycleEventsFollowTheirFlags() throws Exception {
        WarpUtils.setTrackersEnabled(app, false);
        WarplyAnalyticsManager.logTrackersEvent("screen", "Home");
        WarplyAnalyticsManager.logAppLifeCycleEvent();
        assertEquals("", posted());

        WarpUtils.setTrackersEnabled(app, true);
        WarpUtils.setIsLIFECYCLEANALYTICSENABLED(app, true);
        WarplyAnalyticsManager.logTrackersEvent("screen", "Home");
        WarplyAnalyticsManager.logAppLifeCycleEvent(true);
        // . does not match \n, so the answer must be exactly two lines: the tracker event, then
        // the lifecycle session event.
        assertTrue(posted().matches(".*\"screen:Home\".*\n.*\"page_id\":\"NB_APP\",\"event_id\":\"session\".*"));
    }

    @Test
    public void pushEventsGoThroughTheirEndpoints() throws Exception {
        WarplyAnalyticsManager.logUserReceivedPush(new PushCampaign(new JSONObject().put("session_uuid", "s1")));
        WarplyAnalyticsManager.logUserEngagedPush(new JSONObject().put("id", "c2"));
        // Received goes to /push and engaged goes to /push_ack, in call order because the network
        // thread runs one task at a time.
        assertTrue(posted().matches("POST /push \\{.*\"NB_PushReceived\".*\\{\"session_uuid\":\"s1\"}}}\n"
                + "POST /push_ack \\{.*\"NB_PushAck\".*\\{\"id\":\"c2\"}}}"));
    }

    @Test
    public void inAppEventShowsItsCampaign() throws Exception {
        // The event promo matches the second campaign in inapp.json, whose title Hi the dialog
        // must show.
        WarplyAnalyticsManager.logEventInApp(screen("[]"), null, "promo", null, false);
        assertTrue(posted().contains("\"event_id\":\"promo\""));
        assertEquals("Hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
