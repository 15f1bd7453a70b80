package api.request;

import android.content.Context;

import okhttp3.Request;

/**
 * A GET of url with the session headers. The proxy URL is taken for the callers' sake; the
 * request goes to url itself.
 */
public class GetRequest {

    private final Context context;
    private final String url;
    private final String token;
    private final String accountId;

    public GetRequest(Context context, String proxyUrl, String url, String token,
                      String accountId) {
        this.context = context;
        this.url = url;
        this.token = token;
        this.accountId = accountId;
    }

    public Request toRequest() {
        return RequestHeaders.apply(new Request.Builder().url(url).get(), context, token,
                accountId).build();
    }
}
