/*
 * Turns incoming push payloads into notifications and handles taps on them. handleMessage parses
 * the JSON and asks the throttle whether to show it. It reports the receipt with that decision,
 * then posts a notification only if the data object holds large_icon, title and body and the icon
 * bitmap loads. A tap targets FCMNotificationOpenedReceiver with the payload in the "data" extra.
 * handleOpen reads that extra back, starts the app's launch activity and reports the click.
 * requestCode serves as both the PendingIntent request code and the notification id.
 */
package app.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import game.buzzbreak.tileworld.bridge.R;
import game.buzzbreak.tileworld.common.notification.FCMNotificationOpenedReceiver;

import preferences.CommonPreferencesManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import util.BitmapLoader;

public class NotificationPoster {

    private final Context context;

    /**
     * The content intent is built with the current value, and show then uses that same value as
     * the notification id before incrementing it. So each notification's id equals its
     * PendingIntent request code.
     */
    private int requestCode;

    private final NotificationThrottle throttle;

    private final CommonPreferencesManager pushStorage;

    private final NotificationEventTracker tracker;

    public NotificationPoster(Context context,
                              CommonPreferencesManager pushStorage,
                              NotificationEventTracker tracker) {
        this.context = context;
        throttle = new NotificationThrottle();
        this.pushStorage = pushStorage;
        this.tracker = tracker;
        // A random start makes clashes with ids left over from an earlier process less likely.
        requestCode = new Random().nextInt();
    }

    private PendingIntent createContentIntent(JSONObject payload) {
        Intent intent = new Intent(context, FCMNotificationOpenedReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", payload.toString());
        int flags;
        // FLAG_IMMUTABLE is available from API 23. FLAG_UPDATE_CURRENT refreshes the extras if a
        // PendingIntent with the same code already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    private NotificationCompat.Builder createBuilder() {
        String channelId = context.getString(
                R.string.default_notification_channel_id);

        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    private void show(Notification notification) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        try {
            // The post-increment gives the next notification a new id. A SecurityException from
            // notify is swallowed, so the notification is just not shown.
            manager.notify(requestCode++, notification);
        } catch (SecurityException ignored) {
        }
    }

    private void showNotification(Bitmap icon, JSONObject payload, String title, String message) {
        NotificationCompat.Builder builder = createBuilder();
        builder.setLargeIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(createContentIntent(payload));
        show(builder.build());
    }

    private void trackReceived(String payload, boolean displayed) {
        tracker.trackReceived(payload, displayed);
    }

    /**
     * Returns null unless payload.data is a JSON object with a body key; getTitle and getLargeIcon
     * below follow the same rule for their own keys.
     */
    private String getBody(JSONObject payload) {
        if (payload.has("data")) {
            JSONObject data = payload.optJSONObject("data");
            if (data != null && data.has("body")) {
                return data.optString("body");
            }
        }
        return null;
    }

    private void openApp(String payload) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                "game.buzzbreak.tileworld");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        // The click is reported whether or not an activity was started.
        tracker.trackClick(payload);
    }

    private String getLargeIcon(JSONObject payload) {
        if (payload.has("data")) {
            JSONObject data = payload.optJSONObject("data");
            if (data != null && data.has("large_icon")) {
                return data.optString("large_icon");
            }
        }
        return null;
    }

    private String getTitle(JSONObject payload) {
        if (payload.has("data")) {
            JSONObject data = payload.optJSONObject("data");
            if (data != null && data.has("title")) {
                return data.optString("title");
            }
        }
        return null;
    }

    private void showRichNotification(JSONObject payload) {
        String iconUrl = getLargeIcon(payload);
        String title = getTitle(payload);
        String body = getBody(payload);
        // If any of the three fields is missing, or the bitmap comes back null, nothing is posted.
        // The receipt was already reported before this point.
        if (iconUrl != null && title != null && body != null) {
            Bitmap icon = BitmapLoader.load(iconUrl);
            if (icon != null) {
                showNotification(icon, payload, title, body);
            }
        }
    }

    public void handleOpen(Intent intent) {
        String payload = intent.getStringExtra("data");
        // A missing or empty extra means the intent did not come from one of these notifications,
        // so it is ignored.
        if (!TextUtils.isEmpty(payload)) {
            openApp(payload);
        }
    }

    public void handleMessage(String rawPayload) {
        try {
            JSONObject payload = new JSONObject(rawPayload);
            // shouldShow may store the notification id and bump the per-type count, so it runs
            // once per message, before tracking.
            boolean shouldShow = throttle.shouldShow(context, pushStorage, payload);
            trackReceived(rawPayload, shouldShow);
            if (shouldShow) {
                showRichNotification(payload);
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
    }
}
