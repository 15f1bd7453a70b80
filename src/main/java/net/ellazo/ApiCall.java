/*
 * Runs one HTTP request and turns its JSON reply into a result object or an ApiException. A
 * subclass supplies newCall to send the request and parseBody to build the result. execute sends
 * the request through fetchBody, which rejects an empty body or a non-200 status, then checks the
 * reply's code field and only then parses. I/O and JSON failures are logged and rethrown as
 * ApiException with a user-facing message.
 */
package net.ellazo;

import logging.Logger;
import app.util.ErrorMessages;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCall {

    private void checkResponseCode(String responseBody) throws ApiException, JSONException {
        // optInt yields 0 when code is absent, so a reply without a code field passes;
        // {"code":105,"message":"x"} throws SessionExpiredException("x"), which ApiTask uses to
        // refresh the token and retry.
        int code = new JSONObject(responseBody).optInt("code");
        String message = new JSONObject(responseBody).optString("message");
        switch (code) {
            case 0:
                break;
            case 105:
                // session expired
                throw new SessionExpiredException(message);
            default:
                throw new ApiException(message);
        }
    }

    private String fetchBody() throws ApiException {
        try {
            Response response = newCall();
            ResponseBody serverBody = response.body();
            if (serverBody == null) {
                throw new ApiException(
                        String.format("Unexpected empty response, code: %d", response.code()));
            } else if (response.code() != 200) {
                // The error text comes from the body's msg or message field when the body is JSON,
                // otherwise it is the raw body.
                throw new ApiException(extractErrorMessage(serverBody.string()));
            } else {
                return serverBody.string();
            }
        } catch (IOException e) {
            Logger.log(e);
            throw new ApiException(ErrorMessages.getUserMessage(e.getMessage()));
        }
    }

    private static String extractErrorMessage(String defaultMessage) {
        try {
            JSONObject body = new JSONObject(defaultMessage);
            if (body.has("msg")) {
                return body.getString("msg");
            }
            // A missing message key throws JSONException, so the raw body text is returned
            // instead.
            return new JSONObject(defaultMessage).getString("message");
        } catch (JSONException e) {
            return defaultMessage;
        }
    }

    Object execute() throws ApiException {
        String body = fetchBody();
        try {
            checkResponseCode(body);
            return parseBody(body);
        } catch (JSONException e) {
            Logger.log(e);
            throw new ApiException(ErrorMessages.getUserMessage(e.getMessage()));
        }
    }

    protected abstract Response newCall() throws IOException;

    protected abstract Object parseBody(String body) throws JSONException;
}
