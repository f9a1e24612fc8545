/*
 * Holds the SDK's shared state and does all its HTTP work. init stores the application context and
 * server URL, then queues a GET /config whose JSON becomes the server preferences; the
 * postMicroapp* methods queue POSTs; getInboxInApp queues a GET /inapp and hands the parsed
 * campaigns back on the main thread; showInAppCampaign shows a dialog for a campaign already held
 * in mInAppCampaigns. Every request goes through request() on the one network thread, so requests
 * run one at a time in queue order, and init must come first because request() reads the URL it
 * sets.
 */
package ly.warp.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

/** The SDK's entry. Network work runs in order on one background thread, callbacks on the main thread. */
public class Warply {
    public static final Warply INSTANCE = new Warply();
    /**
     * One thread only, so tasks run strictly in submission order; a caller can wait for all
     * earlier work by queueing one more request and awaiting its callback.
     */
    private static final ExecutorService sNetwork = Executors.newSingleThreadExecutor();

    /**
     * Read by getInboxInApp's cache check and by showInAppCampaign; getInboxInApp itself never
     * stores its result here.
     */
    public CampaignList mInAppCampaigns = new CampaignList();
    private Context mContext;
    private String mServerUrl;

    public static void init(Context context, String serverUrl) {
        // Both fields are written before execute(), so the queued task sees them.
        INSTANCE.mContext = context.getApplicationContext();
        INSTANCE.mServerUrl = serverUrl;
        // A failed load only logs and keeps the previous preferences; callers that need them must
        // wait for this task, as the tests do by draining the queue.
        sNetwork.execute(() -> {
            try {
                WarplyServerPreferencesManager.setPreferences(new JSONObject(request("GET", "/config", null)));
            } catch (IOException | JSONException e) {
                WarpUtils.log("server preferences not loaded: " + e);
            }
        });
    }

    public static Context getWarplyContext() {
        return INSTANCE.mContext;
    }

    public static void postMicroappData(String microapp, JSONObject data, boolean urgent) {
        post("/context", microapp, data);
    }

    public static void postMicroappPush(String microapp, JSONObject data, boolean urgent) {
        post("/push", microapp, data);
    }

    public static void postMicroappPushAck(String microapp, JSONObject data, boolean urgent) {
        post("/push_ack", microapp, data);
    }

    public static void getInboxInApp(WarplyInboxRequest request, CallbackReceiver<CampaignList> receiver) {
        // With useCache on and a non-empty list, the receiver is called at once on the caller's
        // thread, not posted to the main thread; otherwise a fresh GET is always made.
        if (request.getUseCache() && !INSTANCE.mInAppCampaigns.isEmpty()) {
            receiver.onSuccess(INSTANCE.mInAppCampaigns);
            return;
        }
        sNetwork.execute(() -> {
            try {
                CampaignList campaigns = new CampaignList(new JSONArray(request("GET", "/inapp", null)));
                onMain(() -> receiver.onSuccess(campaigns));
            } catch (IOException | JSONException e) {
                // request() reports a status of 300 or above as an HttpRetryException, so a 404
                // reaches onFailure(404); connection errors and bad JSON give -1.
                int code = e instanceof HttpRetryException ? ((HttpRetryException) e).responseCode() : -1;
                onMain(() -> receiver.onFailure(code));
            }
        });
    }

    public static void showInAppCampaign(Context context, String eventId) {
        // The first campaign whose event matches wins; with no match nothing is shown.
        for (Campaign campaign : INSTANCE.mInAppCampaigns) {
            if (campaign.getEvent().equals(eventId)) {
                new AlertDialog.Builder(context)
                        .setTitle(campaign.getTitle())
                        .setMessage(campaign.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }
        }
    }

    private static void post(String path, String microapp, JSONObject data) {
        sNetwork.execute(() -> {
            try {
                // With microapp "inapp_analytics" the body is {"inapp_analytics":{...}}; failures
                // are only logged, with no retry and no callback.
                request("POST", path, new JSONObject().put(microapp, data).toString());
            } catch (IOException | JSONException e) {
                WarpUtils.log("POST " + path + " failed: " + e);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Returns the answer's body; an HTTP error throws its code. */
    private static String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(INSTANCE.mServerUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status sends the request and waits for the answer.
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new HttpRetryException(method + " " + path, code);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toString("UTF-8");
    }
}
