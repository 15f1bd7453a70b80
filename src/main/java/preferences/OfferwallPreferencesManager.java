/*
 * Stores the offerwall configuration as one JSON string in the "offerwall_preferences_manager"
 * store and looks up entries by ad type, parsing the JSON again on every lookup. A lookup returns
 * null when nothing is stored, when the list is empty, when no entry matches, or when parsing
 * throws; the JSONException is logged.
 */
package preferences;

import models.OfferWallInfo;
import models.OfferwallItem;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class OfferwallPreferencesManager extends PreferencesManager {

    public OfferwallPreferencesManager(Context context) {
        super(context, "offerwall_preferences_manager");
    }

    public void saveOfferwallInfo(OfferWallInfo offerWallInfo) {
        putString("offerwall_info", offerWallInfo != null ? offerWallInfo.toJson() : null);
    }

    public OfferwallItem findOfferwallItem(String adType) {
        String offerWallInfoStr = getStringOrNull("offerwall_info");
        if (offerWallInfoStr != null && !TextUtils.isEmpty(offerWallInfoStr)) {
            try {
                OfferWallInfo offerWallInfo = OfferWallInfo.fromJson(new JSONObject(offerWallInfoStr));
                if (offerWallInfo.getOfferWallKeys().isEmpty()) {
                    return null;
                }
                for (OfferwallItem offerWallKey : offerWallInfo.getOfferWallKeys()) {
                    // The first matching entry wins. adType must not be null, because equals is
                    // called on it.
                    if (adType.equals(offerWallKey.getAdType())) {
                        return offerWallKey;
                    }
                }
            } catch (JSONException e) {
                Logger.log(e);
            }
        }
        return null;
    }
}
