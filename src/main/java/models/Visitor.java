/*
 * Holds the account id and session token from a server response. Both keys are required: getString
 * throws JSONException when either is absent or null, and a numeric id is returned in its string
 * form.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account that create-visitor and bind-google-account answer: {"account_id": ..., "token": ...}.
 */
public final class Visitor {
    private final String accountId;
    private final String token;

    private Visitor(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public static Visitor fromJson(JSONObject json) throws JSONException {
        return new Visitor(json.getString("account_id"), json.getString("token"));
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
