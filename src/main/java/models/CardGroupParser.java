package models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads preload-card-groups' "results": one JSON object per card group, in the server's order.
 */
public final class CardGroupParser {
    private CardGroupParser() {
    }

    public static List<JSONObject> parseCardGroups(JSONArray results) throws JSONException {
        List<JSONObject> groups = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            groups.add(results.getJSONObject(i));
        }
        return groups;
    }
}
