package api.request;

import android.content.Context;

import java.util.Map;

import logging.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of a JSON object to url with the session headers. Params keep their type (string,
 * number, boolean); a null value is left out. The proxy URL is taken for the callers' sake; the
 * request goes to url itself.
 */
public class PostRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Context context;
    private final String url;
    private final String token;
    private final String accountId;
    private final JSONObject body = new JSONObject();

    public PostRequest(Context context, String proxyUrl, String url, String token,
                       String accountId) {
        this.context = context;
        this.url = url;
        this.token = token;
        this.accountId = accountId;
    }

    public PostRequest addParam(String name, String value) {
        return put(name, value);
    }

    public PostRequest addParam(String name, int value) {
        return put(name, value);
    }

    public PostRequest addParam(String name, boolean value) {
        return put(name, value);
    }

    /**
     * Every entry becomes a param; nested maps and lists become JSON objects and arrays.
     */
    public PostRequest addParams(Map<?, ?> params) {
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                put(String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
            }
        }
        return this;
    }

    public Request toRequest() {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(body.toString(), JSON));
        return RequestHeaders.apply(builder, context, token, accountId).build();
    }

    private PostRequest put(String name, Object value) {
        try {
            body.put(name, value);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return this;
    }
}
