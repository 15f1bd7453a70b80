/*
 * Subclasses implement fetch, usually by calling methods of getClient, plus onResult and
 * onFailure. doInBackground stores the client, runRequest catches any ApiException into the error
 * field, and onPostExecute reads that field on the main thread to pick the callback. A null result
 * with no error also counts as a failure.
 */
package net.ellazo;

import android.content.Context;
import android.os.AsyncTask;

import logging.Logger;
import app.util.AppUtils;

import game.buzzbreak.tileworld.bridge.R;

import java.lang.ref.WeakReference;

/**
 * Runs fetch() in the background with the ApiClient passed as the first execute parameter, then
 * calls onResult or onFailure on the main thread. The context is held weakly so the task does not
 * keep a closed screen alive.
 */
public abstract class ApiTask<T> extends AsyncTask<Object, Void, T> {

    private final WeakReference<Context> contextRef;
    private ApiClient client;
    /**
     * This field is set in the background by runRequest and read in onPostExecute; when it is
     * non-null it takes precedence over any result.
     */
    private ApiException error;

    protected ApiTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Maps connection failures to localized text. A message that contains "failed to connect to"
     * or "unable to resolve host", in any case, becomes error_failed_to_connect; otherwise a
     * non-null message while the device is offline becomes error_internet_connection. A null
     * message or a collected context leaves the exception unchanged.
     */
    private ApiException translateError(ApiException exception) {
        if (exception.getMessage() == null) {
            Logger.log(exception);
        } else {
            String message = exception.getMessage().toLowerCase();
            if (exception.getMessage() != null &&
                    (message.contains("failed to connect to") ||
                            message.contains("unable to resolve host")) &&
                    getContext() != null) {
                return new ApiException(
                        getContext().getString(R.string.error_failed_to_connect));
            } else if (exception.getMessage() != null && getContext() != null &&
                    !AppUtils.isNetworkConnected(getContext())) {
                return new ApiException(
                        getContext().getString(R.string.error_internet_connection));
            } else {
                return exception;
            }
        }
        return exception;
    }

    /**
     * Runs the request, refreshing the token and retrying once when the session has expired.
     */
    private T runRequest() {
        T result = null;

        try {
            result = fetch();
        } catch (SessionExpiredException e) {
            Logger.log(e);

            try {
                // If the retried fetch throws SessionExpiredException again, the catch below
                // records it, so at most one refresh happens per run.
                if (client.refreshToken()) {
                    result = fetch();
                } else {
                    error = translateError(e);
                }
            } catch (ApiException ex) {
                error = translateError(ex);
            }
        } catch (ApiException e) {
            error = translateError(e);
        }
        return result;
    }

    protected ApiClient getClient() {
        return client;
    }

    @Override
    protected T doInBackground(Object... params) {
        T result = null;
        // Without an ApiClient as the first argument nothing runs and result stays null, which
        // onPostExecute reports as an Empty result failure.
        if (params.length != 0) {
            Object tmp = params[0];
            if (tmp instanceof ApiClient) {
                client = (ApiClient) tmp;
                result = runRequest();
            }
        }
        return result;
    }

    protected Context getContext() {
        return contextRef.get();
    }

    @Override
    protected final void onPostExecute(T object) {
        if (object == null && error == null) {
            error = new ApiException(String.format("[%s] Empty result", getClass().getName()));
        }
        if (error != null) {
            Logger.log(error);
            onFailure(error);
        } else {
            onResult(object);
        }
    }

    protected abstract void onResult(T result);

    protected abstract void onFailure(ApiException error);

    protected abstract T fetch() throws ApiException;
}
