package models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad config of one placement and format, as the ad-config endpoint answers it:
 * {"placement": ..., "format": ..., "ad_units": [{"platform", "unit_id", "ecpm"}, ...],
 * "load_timeout_millis": ..., "reward_delay_seconds": ..., "refresh_interval_seconds": ...,
 * "cache_ttl_millis": ...}. A missing number reads as 0, which its callers take as "off".
 */
public final class PlacementConfig {
    private final String placement;
    private final String format;
    private final List<AdUnit> adUnits;
    /** How long one unit may take to load before the next is tried. */
    private final long loadTimeoutMillis;
    private final int rewardDelaySeconds;
    /** Banner refresh interval. */
    private final int refreshIntervalSeconds;
    /** How long a fetched config is used before it is fetched again. */
    private final long cacheTtlMillis;

    private PlacementConfig(String placement, String format, List<AdUnit> adUnits, long loadTimeoutMillis,
                            int rewardDelaySeconds, int refreshIntervalSeconds, long cacheTtlMillis) {
        this.placement = placement;
        this.format = format;
        this.adUnits = adUnits;
        this.loadTimeoutMillis = loadTimeoutMillis;
        this.rewardDelaySeconds = rewardDelaySeconds;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.cacheTtlMillis = cacheTtlMillis;
    }

    public static PlacementConfig fromJson(JSONObject json) throws JSONException {
        List<AdUnit> units = new ArrayList<>();
        JSONArray unitsJson = json.optJSONArray("ad_units");
        if (unitsJson != null) {
            for (int i = 0; i < unitsJson.length(); i++) {
                units.add(AdUnit.fromJson(unitsJson.getJSONObject(i)));
            }
        }
        return new PlacementConfig(json.optString("placement"), json.optString("format"), units,
                json.optLong("load_timeout_millis"), json.optInt("reward_delay_seconds"),
                json.optInt("refresh_interval_seconds"), json.optLong("cache_ttl_millis"));
    }

    /**
     * A config with no units, used before the placement's config has been fetched.
     */
    public static PlacementConfig create(String placement, String format) {
        return new PlacementConfig(placement, format, Collections.emptyList(), 0, 0, 0, 0);
    }

    public String getPlacement() {
        return placement;
    }

    public String getFormat() {
        return format;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public long getLoadTimeoutMillis() {
        return loadTimeoutMillis;
    }

    public int getRewardDelaySeconds() {
        return rewardDelaySeconds;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    public long getCacheTtlMillis() {
        return cacheTtlMillis;
    }
}
