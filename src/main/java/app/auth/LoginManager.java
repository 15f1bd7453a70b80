/*
 * Logs a visitor in by sending device details and an auth code in a createVisitor request, then
 * stores the account and starts follow-up work. signIn stores the listener and activity. When no
 * GAID is stored it first runs TokenManager and continues from that callback; otherwise it sends
 * at once. LoginRequest runs on requestExecutor and routes its result to onLoginSuccess or
 * onLoginError. A null or destroyed activity stops the flow before sending and again on success,
 * and in that case the listener hears nothing, while failures always reach the listener.
 */
package app.auth;

import models.AccountProfile;
import models.Visitor;
import models.NetworkStatus;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.analytics.AnalyticsInitializer;
import offerwall.Cache;
import app.events.AnalyticsTracker;
import app.events.Events;
import app.tracking.IdSender;
import app.tracking.AccountProfileFetcher;
import app.tracking.TokenManager;
import app.util.AppUtils;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import util.UuidGenerator;

public class LoginManager {
    public interface LoginListener {
        void onSuccess(Visitor session);

        void onFailure(String error);
    }

    private final Context context;
    private final AuthPreferencesManager authPreferences;
    private final TaskExecutor requestExecutor;
    private final AnalyticsInitializer analyticsInitializer;
    private final CommonPreferencesManager commonPreferences;
    private final AnalyticsTracker analyticsTracker;
    private final Cache offerwallCache;

    /**
     * Both fields are replaced on every signIn and read when the request finishes, so an earlier
     * request still running reports to the latest listener and activity.
     */
    private LoginListener loginListener;
    private Activity activity;

    public LoginManager(Context context,
                        AuthPreferencesManager authPreferences,
                        TaskExecutor requestExecutor,
                        AnalyticsInitializer analyticsInitializer,
                        CommonPreferencesManager commonPreferences,
                        AnalyticsTracker analyticsTracker,
                        Cache offerwallCache) {
        this.context = context;
        this.authPreferences = authPreferences;
        this.requestExecutor = requestExecutor;
        this.analyticsInitializer = analyticsInitializer;
        this.commonPreferences = commonPreferences;
        this.analyticsTracker = analyticsTracker;
        this.offerwallCache = offerwallCache;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Runs when LoginRequest succeeds. The account id is saved and the analytics user id is set
     * before the FCM token and profile requests start, and the listener is called last.
     */
    private void onLoginSuccess(Visitor session) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        authPreferences.setAccountId(session.getAccountId());
        // The analytics user id is the session's account id converted to a string.
        analyticsInitializer.setUserId(context, String.valueOf(session.getAccountId()));
        analyticsTracker.logLogin();
        // The offerwall cache gets the activity that started this sign-in.
        offerwallCache.attachActivity(activity);
        // The FCM token is sent only if one is stored.
        if (commonPreferences.getFcmToken() != null) {
            new IdSender(context, requestExecutor).send(commonPreferences.getFcmToken());
        }
        // A fetched profile is announced with on_get_account_profile_result, and a failed fetch is
        // ignored.
        new AccountProfileFetcher(context, requestExecutor, commonPreferences).fetch(new AccountProfileFetcher.SessionListener() {
            @Override
            public void onSuccess(AccountProfile profile) {
                Events.emit("on_get_account_profile_result");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        if (loginListener != null) {
            loginListener.onSuccess(session);
        }
    }

    /**
     * Unlike success, an error is passed on without checking the activity.
     */
    private void onLoginError(String error) {
        if (loginListener != null) {
            loginListener.onFailure(error);
        }
    }

    /**
     * Drops the login silently when the activity is gone, which can happen while TokenManager is
     * still fetching.
     */
    private void sendLoginRequest(String authCode) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        NetworkStatus status = AppUtils.checkVpnOrProxy(context);
        // Each request carries a new id from UuidGenerator, the device brand and model, the app
        // version code, the current VPN status and any stored conversion data.
        LoginRequest request = new LoginRequest(this,
                AppUtils.getDeviceId(context),
                Build.BRAND,
                Build.MODEL,
                commonPreferences.getGaid(),
                authCode,
                UuidGenerator.generate(),
                AppUtils.getVersionCode(context),
                status.isUsingVpn(),
                status.getVpnMessage(),
                commonPreferences.getConversionData()
        );
        requestExecutor.execute(request);
    }

    /**
     * The fetched value is not passed on. sendLoginRequest reads the GAID from commonPreferences again,
     * and authCode goes out as the login token.
     */
    private void onTokenReady(String authCode, String token) {
        sendLoginRequest(authCode);
    }

    public void signIn(Activity activity, String authCode, LoginListener listener) {
        this.loginListener = listener;
        this.activity = activity;

        // Without a stored GAID the request waits for TokenManager's callback. Either branch ends
        // in sendLoginRequest.
        if (commonPreferences.getGaid() == null) {
            new TokenManager(context, requestExecutor, commonPreferences).fetch(token -> onTokenReady(authCode, token));
        } else {
            sendLoginRequest(authCode);
        }
    }

    /**
     * Static, so it reaches the manager only through owner. Every request value is fixed when the
     * task is built.
     */
    private static class LoginRequest extends ApiTask {
        private final LoginManager owner;
        private final String deviceId;
        private final String brand;
        private final String model;
        private final String gaid;
        private final String token;
        private final String uuid;
        private final int versionCode;
        private final boolean vpnOrProxy;
        private final String networkInfo;
        private final String conversionData;

        private LoginRequest(LoginManager owner,
                             String deviceId,
                             String brand,
                             String model,
                             String gaid,
                             String token,
                             String uuid,
                             int versionCode,
                             boolean vpnOrProxy,
                             String networkInfo,
                             String conversionData) {
            super(owner.getContext());
            this.owner = owner;
            this.deviceId = deviceId;
            this.brand = brand;
            this.model = model;
            this.gaid = gaid;
            this.token = token;
            this.uuid = uuid;
            this.versionCode = versionCode;
            this.vpnOrProxy = vpnOrProxy;
            this.networkInfo = networkInfo;
            this.conversionData = conversionData;
        }

        @Override
        protected void onFailure(ApiException exception) {
            owner.onLoginError(exception.getMessage());
        }

        @Override
        protected void onResult(Object result) {
            owner.onLoginSuccess((Visitor) result);
        }

        @Override
        protected Visitor fetch() throws ApiException {
            // fetch returns the Visitor from createVisitor, and onResult then casts that value
            // back.
            return getClient().createVisitor(deviceId, brand, model, gaid, token, uuid, versionCode, vpnOrProxy, networkInfo, conversionData);
        }
    }
}
