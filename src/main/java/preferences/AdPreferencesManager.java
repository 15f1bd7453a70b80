/*
 * Keeps advertising data as JSON strings in the "ad_preferences_manager" store: one AdKeyInfo
 * blob, plus one placement config per placement name. Each read parses the stored JSON again into
 * model objects. A read returns null when nothing usable is stored, when no entry matches, or when
 * parsing throws a JSONException, which is logged.
 */
package preferences;

import models.AdKeyInfo;
import models.AdLoadCallback;
import models.PlacementConfig;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class AdPreferencesManager extends PreferencesManager {

    public AdPreferencesManager(Context context) {
        super(context, "ad_preferences_manager");
    }

    public void saveAdKeyInfo(AdKeyInfo adKeyInfo) {
        // A null AdKeyInfo is written as a null string instead of JSON.
        putString("ad_key_info", adKeyInfo != null ? adKeyInfo.toJson() : null);
    }

    public void saveAdConfig(String placement, String adConfig) {
        // Each placement has its own key, e.g. placement "main" is stored under "ad_config_main".
        putString(String.format("%s_%s", "ad_config", placement), adConfig);
    }

    public PlacementConfig getAdConfig(String placement) {
        // The key is built the same way as in saveAdConfig, so the two must stay in step.
        String adConfigStr = getStringOrNull(String.format("%s_%s", "ad_config", placement));
        if (adConfigStr != null && !TextUtils.isEmpty(adConfigStr)) {
            try {
                return PlacementConfig.fromJson(new JSONObject(adConfigStr));
            } catch (JSONException e) {
                // A parse failure is logged and falls through to the null return below.
                Logger.log(e);
            }
        }
        return null;
    }

    public AdLoadCallback findAdUnit(String adType) {
        String adKeyInfoStr = getStringOrNull("ad_key_info");
        if (adKeyInfoStr != null && !TextUtils.isEmpty(adKeyInfoStr)) {
            try {
                AdKeyInfo adKeyInfo = AdKeyInfo.fromJson(new JSONObject(adKeyInfoStr));
                // An empty key list returns null early, which is the same result as the loop
                // finding no match.
                if (adKeyInfo.getAdKeys().isEmpty()) {
                    return null;
                }
                for (AdLoadCallback adCache : adKeyInfo.getAdKeys()) {
                    // The first entry whose ad type equals adType wins. adType must not be null,
                    // because equals is called on it.
                    if (adType.equals(adCache.getAdType())) {
                        return adCache;
                    }
                }
            } catch (JSONException e) {
                Logger.log(e);
            }
        }
        return null;
    }
}
