/*
 * Reads offerwall entries from a JSON array, keeping only each entry's ad_type, and writes a
 * single entry back as a one-key object.
 */
package models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offerwall entry of OfferWallInfo: {"ad_type": ...}.
 */
public final class OfferwallItem {
    private final String adType;

    private OfferwallItem(String adType) {
        this.adType = adType;
    }

    public static List<OfferwallItem> fromJsonArray(JSONArray json) throws JSONException {
        List<OfferwallItem> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // A non-object element or a missing ad_type throws and aborts the whole list. An empty
            // array gives an empty list.
            items.add(new OfferwallItem(json.getJSONObject(i).getString("ad_type")));
        }
        return items;
    }

    public static JSONObject toJson(OfferwallItem item) {
        // Static, taking the item as an argument; a null item throws NullPointerException.
        return new JSONObject(Collections.singletonMap("ad_type", item.getAdType()));
    }

    public String getAdType() {
        return adType;
    }
}
