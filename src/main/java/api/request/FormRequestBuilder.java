/*
 * Collects fields through chained addParam calls, and in toRequest builds an OkHttp POST of them
 * whose headers RequestHeaders.apply sets from the context, token and account id.
 */
package api.request;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A form-encoded POST to url with the session headers; a null value is left out.
 */
public class FormRequestBuilder {

    private final Context context;
    private final String url;
    private final String token;
    private final String accountId;
    private final FormBody.Builder form = new FormBody.Builder();

    public FormRequestBuilder(Context context, String url, String token, String accountId) {
        this.context = context;
        this.url = url;
        this.token = token;
        this.accountId = accountId;
    }

    /**
     * Returns this so that calls chain, and a null value adds nothing, so the field is absent from
     * the body.
     */
    public FormRequestBuilder addParam(String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
        return this;
    }

    public Request toRequest() {
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        return RequestHeaders.apply(builder, context, token, accountId).build();
    }
}
