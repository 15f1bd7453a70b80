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

    /**
     * Stored as JSON and parsed again on every lookup.
     */
    public void saveOfferwallInfo(OfferWallInfo offerWallInfo) {
        String offerWallInfoStr = offerWallInfo != null ? offerWallInfo.toJson() : null;
        putString("offerwall_info", offerWallInfoStr);
    }

    /**
     * Returns the first item whose type equals adType. Returns null when nothing is stored, the
     * list is empty, no type matches, or the JSON is malformed.
     */
    public OfferwallItem findOfferwallItem(String adType) {
        String adKeyInfoStr = getStringOrNull("offerwall_info");
        if (adKeyInfoStr != null && !TextUtils.isEmpty(adKeyInfoStr)) {
            try {
                JSONObject jsonObject = new JSONObject(adKeyInfoStr);
                OfferWallInfo offerWallInfo = OfferWallInfo.fromJson(jsonObject);
                if (offerWallInfo.getOfferWallKeys().isEmpty()) {
                    return null;
                }
                for (OfferwallItem offerWallKey : offerWallInfo.getOfferWallKeys()) {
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
