/*
 * Holds the server base URL and the API token in the "api_manager" store. The constructor loads
 * the saved URL through ErrorMessages.normalize and passes it to setBaseUrl, which falls back to a
 * fixed test or production URL when the value is empty. Each endpoint getter appends a fixed path
 * to the current baseUrl.
 */
package preferences;

import android.content.Context;
import android.text.TextUtils;

import app.util.ErrorMessages;

public class ApiPreferencesManager extends PreferencesManager {

    private final boolean testMode;
    private String baseUrl;

    public ApiPreferencesManager(Context context, boolean testMode) {
        super(context, "api_manager");
        this.testMode = testMode;
        // testMode is assigned before this call because setBaseUrl reads it to pick the fallback
        // URL.
        setBaseUrl(ErrorMessages.normalize(getStringOrNull("server_api")));
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUserUrl() {
        return baseUrl + "/user";
    }

    public String getConfigUrl() {
        return baseUrl + "/config";
    }

    public String getCardUrl() {
        return baseUrl + "/card";
    }

    public String getAdUrl() {
        return baseUrl + "/ad";
    }

    public String getProxyUrl() {
        return baseUrl + "/proxy";
    }

    public String getEventsUrl() {
        return baseUrl + "/events";
    }

    public void setBaseUrl(String baseUrl) {
        // Only a non-empty URL is persisted. An empty one leaves the stored value untouched and
        // just selects the default for this instance.
        if (!TextUtils.isEmpty(baseUrl)) {
            putString("server_api", baseUrl);
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = testMode ? "https://api-test.app.example"
                : "https://api.app.example";
        }
    }

    public String getToken() {
        return ErrorMessages.normalize(getStringOrNull("token"));
    }

    public void saveToken(String token) {
        putString("token", token);
    }
}
