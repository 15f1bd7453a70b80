/*
 * Parses and serializes the list of per-network key entries, each an AdLoadCallback, in the
 * server's order.
 */
package models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad networks' keys: {"ad_keys": [{"ad_type", "sdk_key", "app_id"}, ...]}.
 */
public final class AdKeyInfo {
    private final List<AdLoadCallback> adKeys;

    private AdKeyInfo(List<AdLoadCallback> adKeys) {
        this.adKeys = adKeys;
    }

    /**
     * Throws JSONException when "ad_keys" is absent or is not an array.
     */
    public static AdKeyInfo fromJson(JSONObject json) throws JSONException {
        // An element that is not an object, or that lacks ad_type, throws and fails the whole
        // parse. An empty array gives an empty list.
        JSONArray keysJson = json.getJSONArray("ad_keys");
        List<AdLoadCallback> keys = new ArrayList<>();
        for (int i = 0; i < keysJson.length(); i++) {
            keys.add(AdLoadCallback.fromJson(keysJson.getJSONObject(i)));
        }
        return new AdKeyInfo(keys);
    }

    public String toJson() {
        JSONArray keysJson = new JSONArray();
        for (AdLoadCallback key : adKeys) {
            keysJson.put(key.toJson());
        }
        // Written under the same "ad_keys" key that fromJson reads, so the output parses back into
        // an equivalent list.
        return new JSONObject(Collections.singletonMap("ad_keys", keysJson)).toString();
    }

    public List<AdLoadCallback> getAdKeys() {
        // Returns the list built in fromJson itself, so a caller's changes alter this object.
        return adKeys;
    }
}
