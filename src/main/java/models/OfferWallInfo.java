package models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfferWallInfo {
    public static OfferWallInfoBuilder builder() {
        return new OfferWallInfoImpl.OfferWallInfoImplBuilder();
    }

    public abstract List<OfferwallItem> getOfferWallKeys();

    /**
     * Throws JSONException when "offerwall_keys" is absent or is not an array.
     */
    public static OfferWallInfo fromJson(JSONObject offerWallInfoJson)
            throws JSONException {
        return OfferWallInfo.builder()
                .setOfferWallKeys(OfferwallItem.fromJsonArray(offerWallInfoJson.getJSONArray("offerwall_keys")))
                .build();
    }

    /**
     * Every list element must be an OfferwallItem; the loop fails with ClassCastException at the
     * first element of another type. The output is an object with one
     * key, so an empty list gives {"offerwall_keys":[]}.
     */
    public String toJson() {
        JSONArray offerWallKeysJson = new JSONArray();
        for (OfferwallItem offerWallKey : getOfferWallKeys()) {
            offerWallKeysJson.put(OfferwallItem.toJson(offerWallKey));
        }
        Map<String, Object> offerWallInfoMap = new HashMap();
        offerWallInfoMap.put("offerwall_keys", offerWallKeysJson);
        return new JSONObject(offerWallInfoMap).toString();
    }

    public static abstract class OfferWallInfoBuilder {
        public abstract OfferWallInfoBuilder setOfferWallKeys(List offerWallKeys);

        public abstract OfferWallInfo build();
    }
}
