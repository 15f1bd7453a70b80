/*
 * Stores device and user settings in the "common_preferences_manager" store, including country
 * code, advertising id, install referrer, conversion data, FCM token, admin flag and experiment
 * bucket. It also keeps a comma-separated list of at most 50 recent notification ids for duplicate
 * checks. The experiment bucket is cached in memory after its first non-null read, and
 * setExpBucket updates the cache and the store together.
 */
package preferences;

import models.ConversionData;

import android.content.Context;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.Map;

public class CommonPreferencesManager extends PreferencesManager {

    /**
     * Null means the bucket is not cached yet. While the stored value is also null, each
     * getExpBucket call reads the store again.
     */
    private String expBucketCache;

    public CommonPreferencesManager(Context context) {
        super(context, "common_preferences_manager");
    }

    public boolean isIndonesia() {
        // Both country checks compare the stored code exactly, so a missing or lowercase code
        // yields false.
        return "ID".equals(getCountryCode());
    }

    public boolean hasReportedVisitorInfo() {
        // This tests only whether the key is present, not the stored boolean value.
        return contains("has_reported_visitor_info");
    }

    public boolean isThailand() {
        return "TH".equals(getCountryCode());
    }

    public boolean isNotificationIdCached(String notificationId) {
        String notificationIdCache = getString("notification_id_cache", "");
        if (notificationIdCache != null) {
            // String.split drops trailing empty strings, so the trailing comma adds no empty
            // entry, and the match is an exact comparison against each id.
            String[] cacheIds = notificationIdCache.split(",");
            if (cacheIds.length == 0) {
                return false;
            }
            return ArrayUtils.contains(cacheIds, notificationId);
        }
        return false;
    }

    public void addNotificationId(String notificationId) {
        String notificationIdCache = getString("notification_id_cache", "");
        if (notificationIdCache != null) {
            String[] cacheIds = notificationIdCache.split(",");
            StringBuilder updateCache = new StringBuilder();
            // Below 50 entries the new id is appended with a trailing comma, so "a,b," becomes
            // "a,b,c,". Each write adds one id, so the count can reach at most 50.
            if (cacheIds.length < 50) {
                updateCache.append(notificationIdCache);
                updateCache.append(notificationId);
                updateCache.append(",");
            } else {
                // Keep only the newest 49 cached ids plus the new one.
                String[] offsetCacheIds = new String[50];
                // This copies the last 49 entries, so with exactly 50 stored the oldest is dropped
                // and the list stays at 50.
                System.arraycopy(cacheIds, cacheIds.length - 49, offsetCacheIds, 0, 49);
                offsetCacheIds[49] = notificationId;
                for (String item : offsetCacheIds) {
                    updateCache.append(item);
                    updateCache.append(",");
                }
            }
            putString("notification_id_cache", updateCache.toString());
        } else {
            putString("notification_id_cache", notificationId + ",");
        }
    }

    public void markVisitorInfoReported() {
        putBoolean("has_reported_visitor_info", true);
    }

    public void saveConversionData(Map<String, Object> data) {
        // The map is converted through ConversionData before storing. getConversionData returns
        // that JSON string without parsing it.
        putString("af_conversion", ConversionData.fromMap(data).toJson());
    }

    public String getConversionData() {
        return getStringOrNull("af_conversion");
    }

    public void setInstallReferrer(String referrer) {
        putString("install_referrer", referrer);
    }

    public String getInstallReferrer() {
        return getStringOrNull("install_referrer");
    }

    public void setGaid(String gaid) {
        putString("gaid", gaid);
    }

    public String getGaid() {
        return getStringOrNull("gaid");
    }

    public void setCountryCode(String countryCode) {
        putString("country_code", countryCode);
    }

    public String getCountryCode() {
        return getStringOrNull("country_code");
    }

    public void setAdmin(boolean admin) {
        putBoolean("is_admin", admin);
    }

    public String getExpBucket() {
        if (expBucketCache != null) {
            return expBucketCache;
        }
        // The assignment both fills the cache and returns the stored value.
        return expBucketCache = getStringOrNull("exp_bucket");
    }

    public void setExpBucket(String expBucket) {
        expBucketCache = expBucket;
        putString("exp_bucket", expBucket);
    }

    public void setFcmToken(String token) {
        putString("fcm_token", token);
    }

    public String getFcmToken() {
        return getStringOrNull("fcm_token");
    }
}
