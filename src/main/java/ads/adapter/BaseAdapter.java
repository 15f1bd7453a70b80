/*
 * Holds the account, request session, ad unit and listener shared by loaders, and builds a
 * URL-encoded JSON string of session details for ad calls.
 */
package ads.adapter;

import models.AdUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ads.request.AdRequest;
import logging.Logger;

public abstract class BaseAdapter implements Adapter {
    protected final String accountId;
    protected final AdRequest session;
    protected final AdUnit adConfig;
    protected final AdapterListener listener;

    public BaseAdapter(String accountId, AdRequest session, AdUnit adConfig, AdapterListener listener) {
        this.accountId = accountId;
        this.session = session;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    /**
     * Builds a JSON object with placement, ad_session_id and account_id, then percent-encodes it
     * as UTF-8. A JSON failure is logged and encoding goes on with whichever keys were already
     * set. An encoding failure returns an empty string.
     */
    protected String encodeSessionParams() {
        var json = new JSONObject();
        try {
            json.put("placement", session.getPlacement());
            json.put("ad_session_id", session.getSessionId());
            json.put("account_id", accountId);
        } catch (JSONException e) {
            Logger.log(e);
        }

        try {
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {

        }
        return "";
    }
}
