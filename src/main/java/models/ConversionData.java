/*
 * Turns the attribution map into a value through the builder, and turns that value back into a map
 * or JSON. fromMap reduces every value to a string except the first-launch flag, which becomes a
 * boolean. toMap puts each value back under the key fromMap read it from, so fromMap(toMap())
 * gives equal values. There, is_first_launch travels as a Boolean, stringOf turns it into "true"
 * or "false", and parseBoolean restores it.
 */
package models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The install's attribution as AppsFlyer's conversion listener hands it over. The map keys are
 * AppsFlyer's own (snake_case of the getters; the site id comes as "af_siteid").
 */
public abstract class ConversionData {
    /**
     * Each call returns a new builder, so concurrent builds share no state.
     */
    public static ConversionInfoBuilder builder() {
        return new ConversionInfoImpl.ConversionInfoImplBuilder();
    }

    /**
     * A value the map lacks (or holds as null) becomes "", and is_first_launch becomes false.
     * Other values are taken as their string form, so a Boolean true or "true" both count.
     */
    public static ConversionData fromMap(Map<String, Object> data) {
        // A null data map throws NullPointerException at the first stringOf. For is_first_launch,
        // parseBoolean ignores case: "TRUE" gives true, while "yes", "1" or an absent key (read as
        // "") give false.
        return builder()
                .setAfStatus(stringOf(data, "af_status"))
                .setClickTime(stringOf(data, "click_time"))
                .setInstallTime(stringOf(data, "install_time"))
                .setAdgroup(stringOf(data, "adgroup"))
                .setAdgroupId(stringOf(data, "adgroup_id"))
                .setAdset(stringOf(data, "adset"))
                .setAdsetId(stringOf(data, "adset_id"))
                .setCampaign(stringOf(data, "campaign"))
                .setCampaignId(stringOf(data, "campaign_id"))
                .setMediaSource(stringOf(data, "media_source"))
                .setAfSiteId(stringOf(data, "af_siteid"))
                .setAgency(stringOf(data, "agency"))
                .setHttpReferrer(stringOf(data, "http_referrer"))
                .setRetargetingConversionType(stringOf(data, "retargeting_conversion_type"))
                .setIsFirstLaunch(Boolean.parseBoolean(stringOf(data, "is_first_launch")))
                .build();
    }

    /**
     * String.valueOf yields a non-string's text form. For example, a Long 5 becomes "5" and a
     * Boolean true becomes "true".
     */
    private static String stringOf(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The fifteen values under the keys fromMap reads.
     */
    public Map<String, Object> toMap() {
        // A HashMap, so the order of keys in toJson's output is not fixed.
        Map<String, Object> map = new HashMap<>();
        map.put("af_status", getAfStatus());
        map.put("click_time", getClickTime());
        map.put("install_time", getInstallTime());
        map.put("adgroup", getAdgroup());
        map.put("adgroup_id", getAdgroupId());
        map.put("adset", getAdset());
        map.put("adset_id", getAdsetId());
        map.put("campaign", getCampaign());
        map.put("campaign_id", getCampaignId());
        map.put("media_source", getMediaSource());
        map.put("af_siteid", getAfSiteId());
        map.put("agency", getAgency());
        map.put("http_referrer", getHttpReferrer());
        map.put("retargeting_conversion_type", getRetargetingConversionType());
        // Stored as a Boolean rather than a string, so toJson writes a JSON true or false while
        // every other field is a quoted string.
        map.put("is_first_launch", isFirstLaunch());
        return map;
    }

    public String toJson() {
        // The same fifteen keys as toMap. Empty-string values are written as "" rather than
        // omitted.
        return new JSONObject(toMap()).toString();
    }

    /**
     * Values built by fromMap are never null; a builder used directly can still be given null.
     */
    public abstract String getAdgroup();

    public abstract String getAdgroupId();

    public abstract String getAdset();

    public abstract String getAdsetId();

    public abstract String getAfSiteId();

    public abstract String getAfStatus();

    public abstract String getAgency();

    public abstract String getCampaign();

    public abstract String getCampaignId();

    public abstract String getClickTime();

    public abstract String getHttpReferrer();

    public abstract String getInstallTime();

    public abstract String getMediaSource();

    public abstract String getRetargetingConversionType();

    public abstract boolean isFirstLaunch();

    /**
     * Each setter returns the builder for chaining; build produces the ConversionData from
     * whatever has been set.
     */
    public static abstract class ConversionInfoBuilder {
        public abstract ConversionInfoBuilder setAdgroup(String adgroup);

        public abstract ConversionInfoBuilder setAdgroupId(String adgroupId);

        public abstract ConversionInfoBuilder setAdset(String adset);

        public abstract ConversionInfoBuilder setAdsetId(String adsetId);

        public abstract ConversionInfoBuilder setAfSiteId(String afSiteId);

        public abstract ConversionInfoBuilder setAfStatus(String afStatus);

        public abstract ConversionInfoBuilder setAgency(String agency);

        public abstract ConversionInfoBuilder setCampaign(String campaign);

        public abstract ConversionInfoBuilder setCampaignId(String campaignId);

        public abstract ConversionInfoBuilder setClickTime(String clickTime);

        public abstract ConversionInfoBuilder setHttpReferrer(String httpReferrer);

        public abstract ConversionInfoBuilder setIsFirstLaunch(boolean isFirstLaunch);

        public abstract ConversionInfoBuilder setInstallTime(String installTime);

        public abstract ConversionInfoBuilder setMediaSource(String mediaSource);

        public abstract ConversionInfoBuilder setRetargetingConversionType(String conversionType);

        public abstract ConversionData build();
    }
}
