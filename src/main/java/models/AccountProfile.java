package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account profile the account-profile endpoint answers: {"is_admin": ..., "country_code": ...}.
 */
public abstract class AccountProfile {
    public static AccountProfileBuilder builder() {
        return new AccountProfileImpl.AccountProfileImplBuilder();
    }

    /**
     * is_admin is required; a missing or null country_code gives a null country code.
     */
    public static AccountProfile fromJson(JSONObject json) throws JSONException {
        return builder()
                .setAdmin(json.getBoolean("is_admin"))
                .setCountryCode(json.isNull("country_code") ? null : json.getString("country_code"))
                .build();
    }

    public abstract boolean isAdmin();

    public abstract String getCountryCode();

    public static abstract class AccountProfileBuilder {
        public abstract AccountProfileBuilder setCountryCode(String countryCode);

        public abstract AccountProfileBuilder setAdmin(boolean admin);

        public abstract AccountProfile build();
    }
}
