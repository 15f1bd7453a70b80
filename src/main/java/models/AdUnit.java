package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad unit of a placement: the network (platform), its unit id and the unit's eCPM.
 */
public abstract class AdUnit {
    public static AdInfoBuilder builder() {
        return new AdInfoImpl.AdInfoImplBuilder();
    }

    /**
     * Reads {"platform": ..., "unit_id": ..., "ecpm": ...}; each key is required.
     */
    public static AdUnit fromJson(JSONObject json) throws JSONException {
        return builder()
                .setPlatform(json.getString("platform"))
                .setUnitId(json.getString("unit_id"))
                .setEcpm(json.getDouble("ecpm"))
                .build();
    }

    public abstract String getPlatform();

    public abstract String getUnitId();

    public abstract double getEcpm();

    public static abstract class AdInfoBuilder {
        public abstract AdInfoBuilder setPlatform(String platform);

        public abstract AdInfoBuilder setUnitId(String unitId);

        public abstract AdInfoBuilder setEcpm(double ecpm);

        public abstract AdUnit build();
    }
}
