/*
 * Checks how ConversionData is built from a loosely typed attribution map and written back out. It
 * also checks that the builders of several models name each required property left unset. The
 * first test feeds a map holding a Long, a Boolean and a null among its values, then reads the
 * result through getters, toJson and toMap. The second runs each builder inside assertMissing,
 * which expects an IllegalStateException with an exact message.
 */
package models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversionDataTest {

    @Test
    public void appsFlyerMapWithKeysMissingTakesDefaults() throws Exception {
        // An organic install: AppsFlyer hands over only a few keys, some values not Strings.
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("install_time", "2024-06-27 13:21:26.035");
        // A Long value comes back from getAfSiteId as the text "1234". The null agency below comes
        // back as an empty string, as do keys never put at all.
        data.put("af_siteid", 1234L);
        data.put("is_first_launch", true);
        data.put("agency", null);

        ConversionData conversion = ConversionData.fromMap(data);
        assertEquals("Organic", conversion.getAfStatus());
        assertEquals("1234", conversion.getAfSiteId());
        assertEquals("", conversion.getAgency());
        assertEquals("", conversion.getMediaSource());
        assertEquals("", conversion.getRetargetingConversionType());
        assertTrue(conversion.isFirstLaunch());
        // An empty map gives false for isFirstLaunch, so a missing flag reads as false.
        assertFalse(ConversionData.fromMap(new HashMap<>()).isFirstLaunch());

        // CommonPreferencesManager stores toJson; AnalyticsInitializer sends toMap.
        JSONObject json = new JSONObject(conversion.toJson());
        // toJson writes all 15 keys even though most were absent from the input map, and each
        // absent string is written as empty.
        assertEquals(15, json.length());
        assertEquals("2024-06-27 13:21:26.035", json.getString("install_time"));
        assertEquals("", json.getString("click_time"));
        assertTrue(json.getBoolean("is_first_launch"));
        // The round trip through toMap and fromMap must give an object equal to the first, which
        // relies on ConversionData's equals.
        assertEquals(conversion, ConversionData.fromMap(conversion.toMap()));
    }

    @Test
    public void buildersNameEveryMissingProperty() {
        assertMissing(" platform unitId ecpm", () -> AdUnit.builder().build());
        assertMissing(" ecpm", () -> AdUnit.builder().setPlatform("pangle").setUnitId("u").build());
        assertMissing(" admin", () -> AccountProfile.builder().setCountryCode("US").build());
        assertMissing(" offerWallKeys", () -> OfferWallInfo.builder().build());
        assertMissing(" clickTime installTime adgroup adgroupId adset adsetId campaign campaignId"
                        + " mediaSource afSiteId agency httpReferrer retargetingConversionType isFirstLaunch",
                () -> ConversionData.builder().setAfStatus("Organic").build());
    }

    /**
     * Passes only when build throws IllegalStateException whose message is the fixed prefix
     * followed by names. Each name in names starts with a space, so one case expects "Missing
     * required properties: ecpm". A build that returns normally fails with AssertionError.
     */
    private static void assertMissing(String names, Runnable build) {
        try {
            build.run();
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties:" + names, e.getMessage());
            return;
        }
        throw new AssertionError("built without" + names);
    }
}
