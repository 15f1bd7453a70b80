/*
 * Reports push notification clicks and receipts to the backend. Each public method parses the raw
 * payload for push_id and passes the id, the event type, the untouched raw string and optional
 * extras to a NotificationEventTask run on the TaskRunner. Malformed JSON or a missing push_id is
 * logged, and nothing is sent.
 */
package app.notifications;

import net.ellazo.ApiTask;
import net.ellazo.ApiException;
import net.ellazo.TaskRunner;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class NotificationEventTracker {

    private final Context context;

    private final TaskRunner eventLogger;

    public NotificationEventTracker(Context context, TaskRunner eventLogger) {
        this.context = context;
        this.eventLogger = eventLogger;
    }

    /**
     * extras is null for clicks and holds is_displayed for receipts.
     */
    private void logEvent(String pushId, String eventType, String rawData, Map extras) {
        eventLogger.run(new NotificationEventTask(context, pushId, eventType, rawData, extras));
    }

    public void trackClick(String rawData) {
        try {
            JSONObject payload = new JSONObject(rawData);
            // getString throws JSONException when push_id is absent, which the catch below logs.
            String pushId = payload.getString("push_id");
            logEvent(pushId, "notification_click", rawData, null);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    public void trackReceived(String rawData, boolean posted) {
        try {
            JSONObject payload = new JSONObject(rawData);
            String pushId = payload.getString("push_id");
            Map extras = new HashMap();
            // Carries the throttle's show decision, not proof that a notification was actually
            // posted.
            extras.put("is_displayed", posted);
            logEvent(pushId, "notification_received", rawData, extras);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    /**
     * Sends one push event through the client's sendPushEvent; the empty callbacks ignore the
     * result and any ApiException.
     */
    private static class NotificationEventTask extends ApiTask {
        private final String pushId;
        private final String eventType;
        private final String rawData;
        private final Map extras;

        @Override
        protected void onFailure(ApiException e) {
        }

        protected void onResult(Boolean result) {
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return getClient().sendPushEvent(pushId, eventType, rawData, extras);
        }

        private NotificationEventTask(Context context, String pushId, String eventType,
                                      String rawData, Map extras) {
            super(context);
            this.pushId = pushId;
            this.eventType = eventType;
            this.rawData = rawData;
            this.extras = extras;
        }

        @Override
        protected void onResult(Object result) {
            // The untyped callback casts to Boolean and forwards to the empty typed overload.
            onResult((Boolean) result);
        }
    }
}
