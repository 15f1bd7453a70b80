package api.request;

import android.content.Context;

import app.util.AppUtils;
import app.util.ErrorMessages;

import okhttp3.Request;

/**
 * The headers every backend request carries: the session (token, account id) and the device
 * facts the script's own requests carry too. A missing value is sent as "".
 */
final class RequestHeaders {

    private RequestHeaders() {
    }

    static Request.Builder apply(Request.Builder builder, Context context, String token,
                                 String accountId) {
        return builder.header("token", ErrorMessages.normalize(token))
                .header("account_id", ErrorMessages.normalize(accountId))
                .header("device_id", ErrorMessages.normalize(AppUtils.getDeviceId(context)))
                .header("app_version_code", String.valueOf(AppUtils.getVersionCode(context)))
                .header("locale", AppUtils.getLocale())
                .header("client", "android");
    }
}
