/*
 * Blocking client for the app's HTTP endpoints. Each public method wraps one request in an
 * anonymous ApiCall: its newCall builds the request with GetRequest, PostRequest or
 * FormRequestBuilder and sends it synchronously through the shared OkHttpClient, and its parseBody
 * turns the accepted JSON into the return value. Every request reads the URLs and the token from
 * config, and the account id from session, at send time. createVisitor, bindGoogleAccount and
 * refreshToken write a new token back to config, which later requests then carry. Because execute
 * blocks the calling thread, these methods belong on a background thread, such as the one that
 * runs ApiTask.fetch.
 */
package net.ellazo;

import models.AccountProfile;
import models.AdKeyInfo;
import models.CardGroupParser;
import models.OfferWallInfo;
import models.Visitor;

import api.request.FormRequestBuilder;
import api.request.GetRequest;
import api.request.PostRequest;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private final Context context;
    private final OkHttpClient httpClient;
    /**
     * config holds the endpoint base URLs, the proxy URL and the token, and it is read again on
     * every request rather than cached. session supplies the account id sent with each request.
     */
    private final ApiPreferencesManager config;
    private final AuthPreferencesManager session;

    public ApiClient(Context context, OkHttpClient httpClient, ApiPreferencesManager config,
                     AuthPreferencesManager session) {

        this.context = context;
        this.httpClient = httpClient;
        this.config = config;
        this.session = session;
    }

    /**
     * Sends a GET to account-profile under the user URL and builds an AccountProfile from the
     * reply's data object. A reply without data becomes a JSONException, which execute reports as
     * an ApiException.
     */
    public AccountProfile getAccountProfile() throws ApiException {
        ApiCall call = new ApiCall() {
            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/account-profile", config.getUserUrl());
                Request request = new GetRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected AccountProfile parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    return AccountProfile.fromJson(data);
                }
                throw new JSONException("No value for data");
            }
        };
        // execute returns whatever parseBody returned, so this cast matches the return type of the
        // override.
        return (AccountProfile) call.execute();
    }

    /**
     * Sends a POST to create-visitor with the device details. device_type is fixed to android, and
     * versionCode and isVpnConnected go in as an int and a boolean.
     */
    public Visitor createVisitor(String deviceId, String deviceBrand, String deviceModel, String gaid,
                                 String placement, String timeZone, int versionCode,
                                 boolean isVpnConnected, String vpnInfo, String conversionData)
            throws ApiException {

        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/create-visitor", config.getUserUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                Request rawRequest = request.addParam("device_id", deviceId)
                        .addParam("device_brand", deviceBrand)
                        .addParam("device_model", deviceModel)
                        .addParam("device_type", "android")
                        .addParam("gaid", gaid)
                        .addParam("placement", placement)
                        .addParam("time_zone_offset", timeZone)
                        .addParam("app_version_code", versionCode)
                        .addParam("is_using_vpn", isVpnConnected)
                        .addParam("vpn_message", vpnInfo)
                        .addParam("af_conversion", conversionData).toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Visitor parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    Visitor visitor = Visitor.fromJson(data);
                    // The returned token is saved before returning, so requests sent after this
                    // one carry the new visitor's token instead of the one this request used.
                    config.saveToken(visitor.getToken());
                    return visitor;
                }
                throw new JSONException("No value for data");
            }
        };
        return (Visitor) call.execute();
    }

    /**
     * Sends a POST to bind-google-account with the account's identity and profile fields, and
     * returns the Visitor built from data.
     */
    public Visitor bindGoogleAccount(String accountId, String deviceId, String accessToken, String email,
                                     String displayName, String avatarUrl, String gaid, boolean isVpnConnected,
                                     String vpnMessage) throws ApiException {

        ApiCall call = new ApiCall() {
            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/bind-google-account", config.getUserUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                Request rawRequest = request.addParam("account_id", accountId)
                        .addParam("device_id", deviceId)
                        .addParam("access_token", accessToken)
                        .addParam("email", email)
                        .addParam("display_name", displayName)
                        .addParam("photo_url", avatarUrl)
                        .addParam("gaid", gaid)
                        .addParam("is_using_vpn", isVpnConnected)
                        .addParam("vpn_message", vpnMessage).toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Visitor parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    Visitor visitor = Visitor.fromJson(data);
                    // As in createVisitor, the token is stored so that later requests authenticate
                    // as the bound account.
                    config.saveToken(visitor.getToken());
                    return visitor;
                }
                throw new JSONException("No value for data");
            }
        };
        return (Visitor) call.execute();
    }

    public Boolean sendPushEvent(String pushId, String eventName, String token, Map keywords)
            throws ApiException {

        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                // Unlike the profile endpoints, this path hangs off the base URL and includes an
                // api/v1 prefix.
                String baseUrl = String.format("%s/api/v1/push/notification-events", config.getBaseUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                Request rawRequest = request.addParam("push_id", pushId)
                        .addParam("event_name", eventName).addParam("data", token)
                        .addParam("payload", keywords != null ? new JSONObject(keywords).toString() : null)
                        .toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                // The reply content is ignored. Reaching parseBody means fetchBody and
                // checkResponseCode have already accepted the reply, so true only signals success;
                // failures arrive as an ApiException instead.
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    /**
     * Posts a form with event and payload to the events URL. FormRequestBuilder is given no proxy
     * URL, unlike the GET and POST requests.
     */
    public Boolean logEvent(String eventName, Map keywords) throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                FormRequestBuilder builder = new FormRequestBuilder(context,
                        config.getEventsUrl(), config.getToken(), session.getAccountId());
                Request request = builder.addParam("event", eventName)
                        .addParam("payload", keywords != null ? new JSONObject(keywords).toString() : null)
                        .toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    /**
     * Same request as logEvent, but the caller passes the payload as a JSONObject and it is sent
     * as its toString text.
     */
    public Boolean logEventObject(String event, JSONObject json) throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                FormRequestBuilder builder = new FormRequestBuilder(context,
                        config.getEventsUrl(), config.getToken(), session.getAccountId());
                Request request = builder.addParam("event", event)
                        .addParam("payload", json != null ? json.toString() : null).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    /**
     * Posts every entry of params to the same account-profile path that getAccountProfile reads
     * with a GET.
     */
    public Boolean updateAccountProfile(final Map params) throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/account-profile", config.getUserUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                Request rawRequest = request.addParams(params).toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    public String getAdConfig(final String placement, final String network) throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                // For placement "home" and network "banner", the URL becomes
                // <adUrl>/v2/ad-config?placement=home&format=banner&ad_app_id=54, with the values
                // inserted exactly as given.
                String baseUrl = String.format("%s/v2/ad-config?%s=%s&%s=%s&ad_app_id=54", config.getAdUrl(),
                        "placement", placement, "format", network);
                Request request = new GetRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected String parseBody(String body) throws JSONException {
                // Reads the top-level result string, not a data object. getString throws a
                // JSONException when result is missing, and execute reports that as an
                // ApiException.
                String result = "";
                int code = new JSONObject(body).optInt("code");
                if (code == 0) {
                    result = new JSONObject(body).getString("result");
                }
                return result;
            }
        };
        return (String) call.execute();
    }

    public List getPreloadCardGroups(final String seasonIds) throws ApiException {

        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                // seasonIds is inserted unchanged as the season_ids query value.
                String baseUrl = String.format("%s/preload-card-groups?season_ids=%s",
                        config.getCardUrl(), seasonIds);
                Request request = new GetRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected List parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // results must be an array inside data, or getJSONArray throws a
                    // JSONException; CardGroupParser converts the array into the returned list.
                    JSONArray jsonResults = data.getJSONArray("results");
                    return CardGroupParser.parseCardGroups(jsonResults);
                }
                throw new JSONException("No value for data");
            }
        };
        return (List) call.execute();
    }

    public AdKeyInfo getAdKeys() throws ApiException {

        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                // The ad keys come from the config URL, not the user URL, and are built from the
                // reply's data object.
                String baseUrl = String.format("%s/ad-keys", config.getConfigUrl());
                Request request = new GetRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected AdKeyInfo parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    return AdKeyInfo.fromJson(data);
                }
                throw new JSONException("No value for data");
            }
        };
        return (AdKeyInfo) call.execute();
    }

    public Boolean updateFcmToken(String token) throws ApiException {
        ApiCall call = new ApiCall() {
            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/fcm-token", config.getUserUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                // The only parameter sent is the push token; as in the other posts, the token and
                // account id are sent through PostRequest.
                Request rawRequest = request.addParam("fcm_token", token).toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    public Boolean updateDeviceProfile(final Map params) throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                // Posts every entry of params to device-profile, mirroring updateAccountProfile.
                String baseUrl = String.format("%s/device-profile", config.getUserUrl());
                PostRequest request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId());
                Request rawRequest = request.addParams(params).toRequest();
                return httpClient.newCall(rawRequest).execute();
            }

            @Override
            protected Boolean parseBody(String body) {
                return true;
            }
        };
        return (Boolean) call.execute();
    }

    public OfferWallInfo getOfferwallInfo() throws ApiException {
        ApiCall call = new ApiCall() {
            @Override
            protected Response newCall() throws IOException {
                // Sends a GET to offerwall-info under the config URL and builds an OfferWallInfo
                // from data.
                String baseUrl = String.format("%s/offerwall-info", config.getConfigUrl());
                Request request = new GetRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected OfferWallInfo parseBody(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    return OfferWallInfo.fromJson(data);
                }
                throw new JSONException("No value for data");
            }
        };
        return (OfferWallInfo) call.execute();
    }

    public Boolean refreshToken() throws ApiException {
        ApiCall call = new ApiCall() {

            @Override
            protected Response newCall() throws IOException {
                String baseUrl = String.format("%s/refresh-token", config.getUserUrl());
                // The POST carries no parameters; the current token and account id passed to
                // PostRequest identify the session to refresh.
                Request request = new PostRequest(context, config.getProxyUrl(), baseUrl,
                        config.getToken(), session.getAccountId()).toRequest();
                return httpClient.newCall(request).execute();
            }

            @Override
            protected Boolean parseBody(String body) throws JSONException {
                // getJSONObject throws when data is missing, so such a reply fails as an
                // ApiException. An empty or absent token keeps the stored one, and the method
                // still returns true.
                JSONObject data = new JSONObject(body).getJSONObject("data");
                String refreshedToken = data.optString("token");
                if (!TextUtils.isEmpty(refreshedToken)) {
                    config.saveToken(refreshedToken);
                }
                return true;
            }
        };
        return (Boolean) call.execute();
    }
}
