package models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network's keys from the ad-keys endpoint: {"ad_type": network name, "sdk_key": ...,
 * "app_id": ...}. A network uses only the keys it needs; a missing key reads as null.
 */
public final class AdLoadCallback {
    private final String adType;
    private final String sdkKey;
    private final String appId;

    private AdLoadCallback(String adType, String sdkKey, String appId) {
        this.adType = adType;
        this.sdkKey = sdkKey;
        this.appId = appId;
    }

    static AdLoadCallback fromJson(JSONObject json) throws JSONException {
        return new AdLoadCallback(json.getString("ad_type"),
                json.isNull("sdk_key") ? null : json.getString("sdk_key"),
                json.isNull("app_id") ? null : json.getString("app_id"));
    }

    JSONObject toJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_type", adType);
        map.put("sdk_key", sdkKey);
        map.put("app_id", appId);
        return new JSONObject(map);
    }

    public String getAdType() {
        return adType;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getAppId() {
        return appId;
    }
}
