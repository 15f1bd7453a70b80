/*
 * Runs a Google sign-in through Credential Manager and then binds the returned Google ID token to
 * the stored account with a server request. signIn asks Credential Manager for a credential. Its
 * callbacks arrive on credentialExecutor, hop to the activity's UI thread and report to the
 * SignInCallback. The caller then passes that credential back into handleExtraCredential, which
 * runs GoogleSignInRequest on requestExecutor, reports to the ResultListener and clears credential
 * state if binding fails. Each signIn makes a fresh nonce that goes into the Google request and,
 * as session_id, into every analytics event, so the events of one attempt share one id.
 */
package app.auth;

import models.Visitor;
import models.NetworkStatus;

import android.app.Activity;
import android.content.Context;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import game.buzzbreak.tileworld.bridge.R;

import app.events.AnalyticsTracker;
import logging.Logger;
import app.signin.SignInCallbacks;
import app.util.AppUtils;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleSignInManager {
    private final Context context;
    private final AuthPreferencesManager authPreferences;
    private final TaskExecutor requestExecutor;
    private final CommonPreferencesManager commonPreferences;
    private final AnalyticsTracker analyticsTracker;
    /** One worker for all Credential Manager callbacks, so repeated sign-ins add no threads. */
    private final Executor credentialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Read when a result arrives, not when the request starts. A second signIn before the first
     * result therefore makes the first result report to the newer callback. When it is null,
     * credential results are dropped and nothing is logged.
     */
    private SignInCallbacks.SignInCallback callback;
    /**
     * Replaced on every handleExtraCredential call. A bind request still running reports to
     * whichever listener is stored when it finishes.
     */
    private SignInCallbacks.ResultListener resultListener;
    /**
     * Null until the first signIn, so any event logged before then carries a null session_id,
     * which HashMap accepts as a value.
     */
    private String nonce;

    public GoogleSignInManager(
            Context context,
            AuthPreferencesManager authPreferences,
            TaskExecutor requestExecutor,
            CommonPreferencesManager commonPreferences,
            AnalyticsTracker analyticsTracker) {
        this.context = context;
        this.authPreferences = authPreferences;
        this.requestExecutor = requestExecutor;
        this.commonPreferences = commonPreferences;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Returns a new map on each call, so the keys one log method adds never leak into another
     * event.
     */
    private Map<String, Object> buildAnalyticsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("session_id", nonce);
        return params;
    }

    /**
     * Reached from GoogleSignInRequest.onResult. The bound flag is saved before the listener runs,
     * so the listener already sees it set. The success step is logged last, even when no listener
     * is stored.
     */
    private void onCredentialSuccess(Visitor session) {
        authPreferences.setHasBoundGoogleAccount(true);
        if (resultListener != null) {
            resultListener.onSuccess(session);
        }
        logSuccess();
    }

    private void postCredentialResponse(
            Activity activity,
            GetCredentialResponse response
    ) {
        // The Credential Manager callback runs on credentialExecutor's worker thread. Handling is
        // posted to the UI thread so that SignInCallback methods are called there.
        activity.runOnUiThread(() -> handleCredentialResponse(response));
    }


    private void postCredentialError(
            Activity activity,
            GetCredentialException e
    ) {
        // The raw exception is logged on the worker thread before the hop, even if no callback is
        // stored by the time it is handled.
        Logger.logError(e);
        activity.runOnUiThread(() -> handleCredentialError(e));
    }


    // --- SignInCallback Helper Methods (called from callback) ---

    private void handleCredentialResponse(GetCredentialResponse response) {
        // A null response ends the same way as an unusable credential: the same failure text
        // reaches the callback and the google_sign_in_error step.
        if (response == null) {
            if (callback != null) {
                callback.onFailure("Google sign in failed, account is invalid.");
                logSignInError("Google sign in failed, account is invalid.");
            }
            return;
        }
        Credential credential = response.getCredential();
        // Only a CustomCredential whose type is the Google ID token type is accepted. Any other
        // credential falls through to the failure branch below.
        if (credential instanceof CustomCredential
                && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            try {
                // createFrom rebuilds the token credential from the credential's data bundle. If
                // it throws, the error is logged and control reaches the failure branch instead of
                // returning.
                GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                if (callback != null) {
                    callback.onSuccess(googleCredential);
                    logSignInSuccess();
                }
                // Returning here, even with no callback, keeps a parsed credential from also being
                // reported as a failure.
                return;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (callback != null) {
            callback.onFailure("Google sign in failed, account is invalid.");
            logSignInError("Google sign in failed, account is invalid.");
        }
    }

    /**
     * With no callback stored, neither the outcome nor its analytics step is recorded.
     */
    private void handleCredentialError(GetCredentialException e) {
        if (callback == null) {
            return;
        }
        // A user cancellation goes through onCancel and the cancel step rather than being reported
        // as a failure.
        if (e instanceof GetCredentialCancellationException) {
            callback.onCancel();
            logCancel();
        } else {
            // String.format turns a null message into the text null. For example, a message of
            // timeout gives "Google sign in failed, timeout", while the analytics event keeps the
            // unformatted message.
            callback.onFailure(String.format("Google sign in failed, %s", e.getMessage()));
            logSignInError(e.getMessage());
        }
    }

    /**
     * Each log method sends the sign_in_flow event with its own flow_step: start, cancel, success
     * (account bound), google_sign_in_error, google_sign_in_success (credential obtained) or
     * bind_google_account_fail. The two error steps also add a message.
     */
    private void logStart() {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "start");
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    private void logCancel() {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "cancel");
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    private void logSuccess() {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "success");
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    private void logSignInError(String message) {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "google_sign_in_error");
        params.put("message", message);
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    private void logSignInSuccess() {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "google_sign_in_success");
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    private void logBindFailure(String message) {
        Map<String, Object> params = buildAnalyticsParams();
        params.put("flow_step", "bind_google_account_fail");
        params.put("message", message);
        analyticsTracker.logEvent("sign_in_flow", params);
    }

    /**
     * Called when the bind request fails. Clearing the credential state is started first and not
     * awaited; then the listener hears the message and the bind_google_account_fail step is
     * logged.
     */
    private void failWithMessage(String message) {
        signOut();
        if (resultListener != null) {
            resultListener.onFailure(message);
        }
        logBindFailure(message);
    }

    /**
     * The callback and a fresh random nonce are stored before the request is built, so the request
     * and all later events of this attempt use the same nonce.
     */
    public void signIn(Activity activity, SignInCallbacks.SignInCallback callback) {
        this.callback = callback;
        this.nonce = UUID.randomUUID().toString();

        // The server client id comes from a string resource, and the nonce travels to Google
        // inside this option.
        GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(
                context.getString(R.string.google_sign_in_server_client_id)
        )
                .setNonce(this.nonce)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // The null argument is the cancellation signal, so this request cannot be cancelled from
        // here. The call returns at once, and results come back on credentialExecutor.
        CredentialManager
                .create(context)
                .getCredentialAsync(
                        activity,
                        request,
                        null,
                        credentialExecutor,
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                            @Override
                            public void onResult(GetCredentialResponse result) {
                                postCredentialResponse(activity, result);
                            }

                            @Override
                            public void onError(GetCredentialException e) {
                                postCredentialError(activity, e);
                            }
                        }
                );

        // Logged right after dispatch. When signIn runs on the UI thread, the result handlers are
        // posted to that same thread, so they run after this start step.
        logStart();
    }

    /**
     * The listener is stored before the type check, so it also receives the Invalid extra failure.
     * extra must be the GoogleIdTokenCredential that signIn handed to SignInCallback.onSuccess.
     */
    public void handleExtraCredential(Object extra, SignInCallbacks.ResultListener listener) {
        this.resultListener = listener;

        if (!(extra instanceof GoogleIdTokenCredential)) {
            listener.onFailure("Invalid extra");
            logSignInError("Invalid extra");
            return;
        }

        GoogleIdTokenCredential credential = (GoogleIdTokenCredential) extra;

        // A missing profile picture is sent as null rather than as an empty string.
        String pictureUrl = credential.getProfilePictureUri() != null
                ? credential.getProfilePictureUri().toString()
                : null;

        // VPN or proxy use is checked at call time and sent as a flag plus its message.
        NetworkStatus status = AppUtils.checkVpnOrProxy(context);

        GoogleSignInRequest request = new GoogleSignInRequest(
                this,
                authPreferences.getAccountId(),
                AppUtils.getDeviceId(context),
                credential.getIdToken(),
                credential.getId(),
                credential.getDisplayName(),
                pictureUrl,
                commonPreferences.getGaid(),
                status.isUsingVpn(),
                status.getVpnMessage()
        );

        // The request runs through requestExecutor. Its result reaches onCredentialSuccess or
        // failWithMessage through the task's overrides.
        requestExecutor.execute(request);
    }

    /**
     * Starts clearing the stored credential state and returns without waiting. The result is
     * ignored and an error is only logged; the null argument is the cancellation signal.
     */
    public void signOut() {
        CredentialManager
                .create(context)
                .clearCredentialStateAsync(
                        new ClearCredentialStateRequest(),
                        null,
                        credentialExecutor,
                        new CredentialManagerCallback<Void, ClearCredentialException>() {
                            @Override
                            public void onResult(Void result) {

                            }

                            @Override
                            public void onError(ClearCredentialException e) {
                                Logger.logError(e);
                            }
                        }
                );
    }

    /**
     * Static, so it reaches the manager only through owner. All request values are captured in
     * final fields when the task is built.
     */
    private static class GoogleSignInRequest extends ApiTask {
        private final GoogleSignInManager owner;
        private final String accountId;
        private final String deviceId;
        private final String idToken;
        private final String id;
        private final String displayName;
        private final String pictureUri;
        private final String gaid;
        private final boolean vpnOrProxy;
        private final String networkInfo;

        private GoogleSignInRequest(GoogleSignInManager owner,
                                    String accountId,
                                    String deviceId,
                                    String idToken,
                                    String id,
                                    String displayName,
                                    String pictureUri,
                                    String gaid,
                                    boolean vpnOrProxy,
                                    String networkInfo) {
            super(owner.getContext());
            this.owner = owner;
            this.accountId = accountId;
            this.deviceId = deviceId;
            this.idToken = idToken;
            this.id = id;
            this.displayName = displayName;
            this.pictureUri = pictureUri;
            this.gaid = gaid;
            this.vpnOrProxy = vpnOrProxy;
            this.networkInfo = networkInfo;
        }

        @Override
        protected void onFailure(ApiException exception) {
            // The exception's message, possibly null, becomes the failure text for both the
            // listener and the analytics event.
            owner.failWithMessage(exception.getMessage());
        }

        @Override
        protected void onResult(Object result) {
            // The cast relies on fetch returning the Visitor produced by bindGoogleAccount.
            owner.onCredentialSuccess((Visitor) result);
        }

        @Override
        protected Visitor fetch() throws ApiException {
            return getClient().bindGoogleAccount(accountId, deviceId, idToken, id, displayName, pictureUri, gaid, vpnOrProxy, networkInfo);
        }
    }

    /**
     * Lets the static request class pass the context to its ApiTask superclass.
     */
    private Context getContext() {
        return context;
    }
}
