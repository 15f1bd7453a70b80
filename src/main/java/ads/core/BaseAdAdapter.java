/*
 * Base for loaded full-screen ads that stores the account, ad unit, a replaceable session and a
 * slot index. It also encodes session details into a URL-encoded JSON string, which
 * RewardedAdController passes to the ad SDK when showing.
 */
package ads.core;

import models.AdUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ads.request.AdRequest;
import logging.Logger;

public abstract class BaseAdAdapter implements AdAdapter {
    protected final String accountId;
    protected final AdUnit adConfig;
    protected AdRequest session;
    private int adInfoIndex;

    public BaseAdAdapter(String accountId, AdRequest session, AdUnit adConfig) {
        this.accountId = accountId;
        this.session = session;
        this.adConfig = adConfig;
    }

    @Override
    public void setSession(AdRequest session) {
        this.session = session;
    }

    @Override
    public AdUnit getAdConfig() {
        return adConfig;
    }

    /**
     * Unlike BaseAdapter.encodeSessionParams, this tolerates a null session: placement and
     * ad_session_id fall back to empty strings, so the JSON still holds all three keys. A JSON
     * failure is logged, and an encoding failure returns an empty string.
     */
    protected String encodeSessionParams() {
        var json = new JSONObject();
        try {
            json.put("placement", session != null ? session.getPlacement() : "");
            json.put("ad_session_id", session != null ? session.getSessionId() : "");
            json.put("account_id", accountId);
        } catch (JSONException e) {
            Logger.log(e);
        }

        try {
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    @Override
    public void setAdInfoIndex(int adInfoIndex) {
        this.adInfoIndex = adInfoIndex;
    }

    @Override
    public int getAdInfoIndex() {
        return adInfoIndex;
    }
}
