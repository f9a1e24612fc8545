/*
 * Builds analytics events and posts them to the backend's "inapp_analytics" micro-app, gated by
 * server and local switches. The public log methods choose the event id, page, metadata and
 * urgency, then hand off to one of four private senders that build the same JSON payload and
 * differ only in the Warply post call. sendEvent is the shared path for plain events, tracker
 * events, urgent events, lifecycle events and some push events. sendEventInApp also refreshes the
 * in-app campaign list and shows a campaign for the event id. Each sender drops the event, apart
 * from a log line, when the CUSTOM_ANALYTICS micro-app is inactive.
 */
package ly.warp.sdk.utils.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.PushCampaign;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class WarplyAnalyticsManager {
    /**
     * Non-urgent event with optional page and metadata.
     */
    public static void logEvent(@Nullable String page, String eventId, @Nullable JSONObject metadata) {
        sendEvent(page, eventId, metadata, false);
    }

    public static void logTrackersEvent(String eventType, String eventId) {
        // Trackers are a separate local switch; when it is off nothing is sent or logged here. For
        // eventType "screen" and eventId "ActiveCouponsScreen" the event id sent is
        // "screen:ActiveCouponsScreen", with no page and no metadata.
        if (WarpUtils.getTrackersEnabled(Warply.getWarplyContext())) {
            sendEvent(null, eventType.concat(":").concat(eventId), null, false);
        }
    }

    /**
     * Log an analytics entry in the backend. Use this method if you need to associate a campaign to that event.
     *
     * @param page     optional (nullable) - the page id. Can send and activity name
     * @param eventId  mandatory, e.g NB_ActionBar
     * @param metadata optional (nullable) key-value metadata to append - e.g "cpnb" : <coupon_btn>
     * @param context  context to be passed
     */
    public static void logEventInApp(Context context, @Nullable String page, @NonNull String eventId, @Nullable JSONObject metadata, boolean urgentflush) {
        sendEventInApp(context, page, eventId, metadata, urgentflush);
    }

    /**
     * Log an analytics entry in the backend, to be uploaded as soon as possible.
     *
     * @param page     optional (nullable) - the page id. Can send and activity name
     * @param eventId  mandatory, e.g NB_ActionBar
     * @param metadata optional (nullable) key-value metadata to append - e.g "cpnb" : <coupon_btn>
     */
    public static void logUrgentEvent(String page, String eventId, JSONObject metadata) {
        sendEvent(page, eventId, metadata, true);
    }

    /**
     * Both overloads send the same "session" event on page "NB_APP"; the lifecycle switch decides
     * whether it goes out.
     */
    public static void logAppLifeCycleEvent() {
        sendLifecycleEvent("NB_APP", "session");
    }

    public static void logAppLifeCycleEvent(boolean isForeground) {
        sendLifecycleEvent("NB_APP", "session");
    }

    public static void logUserReceivedPush(String sessionUUID) {

        JSONObject metadata = new JSONObject();
        try {
            // putOpt skips the key when sessionUUID is null, leaving an empty metadata object.
            metadata.putOpt("session_uuid", sessionUUID);
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        // Sent as urgent through the regular analytics post, unlike the PushCampaign overload,
        // which goes through the push-specific post.
        sendEvent("NB_APP", "NB_PushReceived", metadata, true);
    }

    public static void logUserReceivedPush(PushCampaign pc) {

        JSONObject metadata = new JSONObject();
        try {
            metadata.putOpt("session_uuid", pc.getSessionUUID());
        } catch (JSONException e) {
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }

        // Routed through postMicroappPush and not urgent.
        sendPushReceivedEvent("NB_APP", "NB_PushReceived", metadata, false);
    }
    public static void logUserEngagedPush(JSONObject pc) {

        // The whole JSON is nested unchanged as action_metadata of an "NB_PushAck" event.
        sendPushAckEvent("NB_APP", "NB_PushAck", pc, false);
    }

    public static void logUserReceivedPush(JSONObject pc) {

        // The given JSON is used as the metadata itself and sent urgently.
        sendEvent("NB_APP", "NB_PushReceived", pc, true);
    }

    private static void sendEvent(@Nullable String page, String eventId, @Nullable JSONObject metadata, boolean urgent) {
        // Server-side micro-app state is read on each call, so switching it takes effect on the
        // next event.
        boolean analyticsMicroAppEnabled = WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.CUSTOM_ANALYTICS);

        if (analyticsMicroAppEnabled) {
            try {
                JSONObject jObj = new JSONObject();
                if (page != null) {
                    jObj.putOpt("page_id", page);
                }

                jObj.putOpt("event_id", eventId);
                // Seconds, not milliseconds; integer division drops the remainder, so 12,345 ms
                // becomes 12.
                jObj.putOpt("time_submitted", System.currentTimeMillis() / 1000);
                if (metadata != null) {
                    // The metadata object is nested under one key rather than merged into the
                    // top-level payload.
                    jObj.putOpt("action_metadata", metadata);
                }

                // urgent is passed through to the post call, which decides when the event is
                // uploaded.
                Warply.postMicroappData("inapp_analytics", jObj, urgent);
            } catch (JSONException e) {
                if (WarpConstants.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            WarpUtils.log("analytics micro-app is not active");
        }
    }

    private static void sendEventInApp(Context context, @Nullable String page, @NonNull String eventId, @Nullable JSONObject metadata, boolean urgent) {
        boolean analyticsMicroAppEnabled = WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.CUSTOM_ANALYTICS);

        if (analyticsMicroAppEnabled) {
            try {
                JSONObject jObj = new JSONObject();
                if (page != null) {
                    jObj.putOpt("page_id", page);
                }

                jObj.putOpt("event_id", eventId);
                jObj.putOpt("time_submitted", System.currentTimeMillis() / 1000);
                if (metadata != null) {
                    jObj.putOpt("action_metadata", metadata);
                }

                Warply.postMicroappData("inapp_analytics", jObj, urgent);
            } catch (JSONException e) {
                if (WarpConstants.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            WarpUtils.log("analytics micro-app is not active");
        }
        // Runs whether or not the analytics event was posted, so in-app campaigns can still be
        // shown with analytics off.
        WarplyInboxRequest inboxFilterRequest = new WarplyInboxRequest().setUseCache(false);
        // The cache is bypassed so the campaigns come fresh from the server; on success the shared
        // campaign list is replaced before showing, so showInAppCampaign matches eventId against
        // the new list, and a failure leaves the old list and shows nothing.
        Warply.getInboxInApp(inboxFilterRequest, new CallbackReceiver<CampaignList>() {
            @Override
            public void onSuccess(CampaignList result) {
                Warply.INSTANCE.mInAppCampaigns = result;
                Warply.showInAppCampaign(context, eventId);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    private static void sendPushReceivedEvent(@Nullable String page, String eventId, @Nullable JSONObject metadata, boolean urgent) {
        boolean analyticsMicroAppEnabled = WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.CUSTOM_ANALYTICS);

        if (analyticsMicroAppEnabled) {
            try {
                JSONObject jObj = new JSONObject();
                if (page != null) {
                    jObj.putOpt("page_id", page);
                }

                jObj.putOpt("event_id", eventId);
                jObj.putOpt("time_submitted", System.currentTimeMillis() / 1000);
                if (metadata != null) {
                    jObj.putOpt("action_metadata", metadata);
                }

                // Same payload as sendEvent, posted through the push-specific call.
                Warply.postMicroappPush("inapp_analytics", jObj, urgent);
            } catch (JSONException e) {
                if (WarpConstants.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            WarpUtils.log("analytics micro-app is not active");
        }
    }

    private static void sendPushAckEvent(@Nullable String page, String eventId, @Nullable JSONObject metadata, boolean urgent) {
        boolean analyticsMicroAppEnabled = WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.CUSTOM_ANALYTICS);

        if (analyticsMicroAppEnabled) {
            try {
                JSONObject jObj = new JSONObject();
                if (page != null) {
                    jObj.putOpt("page_id", page);
                }

                jObj.putOpt("event_id", eventId);
                jObj.putOpt("time_submitted", System.currentTimeMillis() / 1000);
                if (metadata != null) {
                    jObj.putOpt("action_metadata", metadata);
                }

                // Same payload again, posted through the push-acknowledgement call.
                Warply.postMicroappPushAck("inapp_analytics", jObj, urgent);
            } catch (JSONException e) {
                if (WarpConstants.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            WarpUtils.log("analytics micro-app is not active");
        }
    }

    private static void sendLifecycleEvent(String page, String eventId) {
        // Read from local settings through the Warply context, separate from the server-side
        // micro-app switch.
        boolean lifecycleAnalyticsMicroAppEnabled = WarpUtils.getIsLIFECYCLEANALYTICSENABLED(Warply.getWarplyContext());

        if (!lifecycleAnalyticsMicroAppEnabled) {
            WarpUtils.log("session analytics micro-app is not active");
            return;
        }
        // Lifecycle events then pass through sendEvent's own check as well, so both switches must
        // be on, and they are always urgent.
        sendEvent(page, eventId, null, true);
    }
}
