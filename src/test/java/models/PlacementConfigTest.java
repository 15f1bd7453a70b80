/*
 * Checks that PlacementConfig and the key and profile models read their JSON correctly. Ad units
 * keep their order and numbers, and timings default to zero when absent. A unit without an id is
 * rejected. Absent values stay null after a toJson and fromJson round trip rather than turning
 * into strings.
 */
package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementConfigTest {

    @Test
    public void readsUnitsAndTimingsFromJson() throws Exception {
        PlacementConfig config = PlacementConfig.fromJson(new JSONObject("{\"placement\":\"main\","
                + "\"format\":\"banner_ad\",\"load_timeout_millis\":8000,\"reward_delay_seconds\":5,"
                + "\"refresh_interval_seconds\":30,\"cache_ttl_millis\":600000,\"ad_units\":["
                + "{\"platform\":\"applovin_max\",\"unit_id\":\"max-1\",\"ecpm\":2.5},"
                + "{\"platform\":\"pangle\",\"unit_id\":\"pag-1\",\"ecpm\":0}]}"));
        List<AdUnit> units = config.getAdUnits();
        assertEquals(2, units.size());
        assertEquals("applovin_max", units.get(0).getPlatform());
        assertEquals("max-1", units.get(0).getUnitId());
        // The delta of 0 demands exactly the double 2.5 parsed from the ecpm field.
        assertEquals(2.5, units.get(0).getEcpm(), 0);
        assertEquals("pangle", units.get(1).getPlatform());
        assertEquals(8000L, config.getLoadTimeoutMillis());
        assertEquals(5, config.getRewardDelaySeconds());
        // ActivityBridge posts the banner refresh after getRefreshIntervalSeconds() * 1000L ms.
        assertEquals(30000L, config.getRefreshIntervalSeconds() * 1000L);
        assertEquals(600000L, config.getCacheTtlMillis());

        // Missing numbers and units read as "off"; create gives a config with no units.
        PlacementConfig bare = PlacementConfig.fromJson(new JSONObject("{\"placement\":\"main\"}"));
        assertTrue(bare.getAdUnits().isEmpty());
        assertEquals(0, bare.getCacheTtlMillis());
        assertTrue(PlacementConfig.create("main", "banner_ad").getAdUnits().isEmpty());
    }

    /**
     * The test passes only if fromJson throws JSONException for a unit that has platform and ecpm
     * but no unit_id.
     */
    @Test(expected = JSONException.class)
    public void unitWithoutIdIsRejected() throws Exception {
        PlacementConfig.fromJson(new JSONObject(
                "{\"ad_units\":[{\"platform\":\"pangle\",\"ecpm\":1}]}"));
    }

    @Test
    public void storedKeysAndProfilesKeepAbsentValuesAbsent() throws Exception {
        // AdPreferencesManager stores toJson and reads it back with fromJson.
        AdKeyInfo keys = AdKeyInfo.fromJson(new JSONObject(
                "{\"ad_keys\":[{\"ad_type\":\"pangle\",\"app_id\":\"8000\"},"
                        + "{\"ad_type\":\"applovin_max\",\"sdk_key\":\"k\"}]}"));
        AdKeyInfo stored = AdKeyInfo.fromJson(new JSONObject(keys.toJson()));
        assertEquals("pangle", stored.getAdKeys().get(0).getAdType());
        assertEquals("8000", stored.getAdKeys().get(0).getAppId());
        // Each entry keeps only the fields its JSON had: the pangle entry has no sdk_key and the
        // applovin_max entry has no app_id. Both still read as null after toJson and fromJson, not
        // as an empty string or the text null.
        assertNull(stored.getAdKeys().get(0).getSdkKey());
        assertEquals("k", stored.getAdKeys().get(1).getSdkKey());
        assertNull(stored.getAdKeys().get(1).getAppId());

        // An explicit JSON null for country_code gives a null country code, while a string value
        // gives that string.
        assertNull(AccountProfile.fromJson(new JSONObject(
                "{\"is_admin\":false,\"country_code\":null}")).getCountryCode());
        assertEquals("BR", AccountProfile.fromJson(new JSONObject(
                "{\"is_admin\":true,\"country_code\":\"BR\"}")).getCountryCode());
    }
}
