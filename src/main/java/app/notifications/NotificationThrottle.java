/*
 * Decides whether a push payload may be shown. It rejects the payload if notifications are off, if
 * the default channel is off (API 26+), or if stopped_timestamp has passed. After that, a payload
 * with a notification_id is rejected when preferences already cache that id. When both type and a
 * non-zero max_count_in_1_minute are present, a per-type, per-minute limit also applies. The
 * counts live only in this instance's map, while shown ids persist through preferences.
 */
package app.notifications;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import game.buzzbreak.tileworld.bridge.R;

import preferences.CommonPreferencesManager;

import java.util.HashMap;
import java.util.Map;

import app.util.ByteUtils;
import app.util.NotificationHelper;

import org.json.JSONObject;

public class NotificationThrottle {

    // Per notification type: a record holding the window start followed by the count.
    private final Map<String, byte[]> timestamps;

    public NotificationThrottle() {
        timestamps = new HashMap<>();
    }

    /**
     * stopped_timestamp is in seconds and is compared with wall-clock milliseconds; for example,
     * 100 expires once the clock passes 100000 ms.
     */
    private boolean isExpired(long expirationTimestamp) {
        return System.currentTimeMillis() > (expirationTimestamp * 1000L);
    }

    /**
     * Blocks only when the type's window began under 60000 ms ago and the count has reached the
     * limit. With a limit of 3, a count of 3 and a start 20000 ms ago, it returns false; at 70000
     * ms it returns true.
     */
    private boolean isUnderLimit(long now, String type, int maxPerMinute) {
        if (TextUtils.isEmpty(type) || !timestamps.containsKey(type)) {
            return true;
        }
        byte[] record = timestamps.get(type);
        if (record == null) {
            return true;
        }
        long windowStart = ByteUtils.bytesToLong(ByteUtils.copyRange(record, 0, 64));
        int count = ByteUtils.bytesToInt(ByteUtils.copyRange(record, 64, 32));
        long elapsed = now - windowStart;
        if (elapsed < 60000L && count >= maxPerMinute) {
            return false;
        }
        return true;
    }

    /**
     * An empty id is never treated as a duplicate.
     */
    private boolean isDuplicate(CommonPreferencesManager storage, String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            return storage.isNotificationIdCached(notificationId);
        }
        return false;
    }

    /**
     * Within an open window and under the limit, it keeps the start and adds one to the count.
     * Otherwise it opens a new window at now with count 1. For example, start 0, count 2, limit 3
     * becomes count 3 at 30000 ms, but at 61000 ms the record resets to start 61000 with count 1.
     */
    private void recordCount(long now, String type, int maxPerMinute) {
        if (timestamps.containsKey(type)) {
            byte[] record = timestamps.get(type);
            // A key mapped to null is left as it is, and no count is recorded.
            if (record == null) {
                return;
            }
            byte[] startBytes = ByteUtils.copyRange(record, 0, 64);
            long windowStart = ByteUtils.bytesToLong(startBytes);
            int count = ByteUtils.bytesToInt(ByteUtils.copyRange(record, 64, 32));
            long elapsed = now - windowStart;
            if (elapsed < 60000L && count < maxPerMinute) {
                timestamps.put(type, ByteUtils.concatBytes(startBytes, ByteUtils.intToBytes(count + 1)));
                return;
            }
        }
        timestamps.put(type, ByteUtils.concatBytes(ByteUtils.longToBytes(now), ByteUtils.intToBytes(1)));
    }

    private void markShown(CommonPreferencesManager storage, String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            storage.addNotificationId(notificationId);
        }
    }

    public boolean shouldShow(Context context, CommonPreferencesManager storage, JSONObject message) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        if (!NotificationHelper.isNotificationsEnabled(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationHelper.isChannelEnabled(context, channelId)) {
            return false;
        }
        if (message.has("stopped_timestamp")) {
            if (isExpired(message.optLong("stopped_timestamp"))) {
                return false;
            }
        }
        String notificationId = null;
        if (message.has("notification_id")) {
            notificationId = message.optString("notification_id");
        }
        String type = null;
        if (message.has("type")) {
            type = message.optString("type");
        }
        // optInt yields 0 when the key is missing, so a missing limit turns rate limiting off.
        int maxPerMinute = message.optInt("max_count_in_1_minute");
        if (type == null || maxPerMinute == 0) {
            // This path only de-duplicates. A payload without an id always passes, and a new id is
            // cached so a later copy is rejected.
            boolean allow = notificationId == null || !isDuplicate(storage, notificationId);
            if (notificationId != null && allow) {
                markShown(storage, notificationId);
            }
            return allow;
        }
        // Windows are measured in uptime since boot, unlike the wall clock used for
        // stopped_timestamp.
        long now = SystemClock.uptimeMillis();
        // The limit is checked before the duplicate test, so a rate-limited message does not cache
        // its id.
        if (!isUnderLimit(now, type, maxPerMinute)) {
            return false;
        }
        if (notificationId != null && !TextUtils.isEmpty(notificationId)) {
            boolean duplicate = isDuplicate(storage, notificationId);
            // Duplicates neither count toward the limit nor re-cache their id.
            if (!duplicate) {
                recordCount(now, type, maxPerMinute);
                markShown(storage, notificationId);
            }
            return !duplicate;
        }
        recordCount(now, type, maxPerMinute);
        return true;
    }

}
