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

/**
 * Runs the server login. Only one listener and activity are held at a time, and each signIn
 * replaces them.
 */
public class LoginManager {
    public interface LoginListener {
        void onSuccess(Visitor session);

        void onFailure(String error);
    }

    private final Context context;
    private final AuthPreferencesManager tracker;
    private final TaskExecutor requestExecutor;
    private final AnalyticsInitializer userStore;
    private final CommonPreferencesManager authHelper;
    private final AnalyticsTracker sessionTimer;
    private final Cache identityHelper;

    private LoginListener loginListener;
    private Activity activity;

    public LoginManager(Context context,
                        AuthPreferencesManager tracker,
                        TaskExecutor requestExecutor,
                        AnalyticsInitializer userStore,
                        CommonPreferencesManager authHelper,
                        AnalyticsTracker sessionTimer,
                        Cache identityHelper) {
        this.context = context;
        this.tracker = tracker;
        this.requestExecutor = requestExecutor;
        this.userStore = userStore;
        this.authHelper = authHelper;
        this.sessionTimer = sessionTimer;
        this.identityHelper = identityHelper;
    }

    private Context getContext() {
        return context;
    }

    /**
     * If the activity is gone, the result is dropped and the listener is never called. The account
     * id is stored before the profile fetch and before the listener runs.
     */
    private void onLoginSuccess(Visitor session) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        tracker.setAccountId(session.getAccountId());
        userStore.setUserId(context, String.valueOf(session.getAccountId()));
        sessionTimer.logLogin();
        identityHelper.attachActivity(activity);
        // The FCM token is sent only when one is already stored.
        if (authHelper.getFcmToken() != null) {
            new IdSender(context, requestExecutor).send(authHelper.getFcmToken());
        }
        new AccountProfileFetcher(context, requestExecutor, authHelper).fetch(new AccountProfileFetcher.SessionListener() {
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

    private void onLoginError(String error) {
        if (loginListener != null) {
            loginListener.onFailure(error);
        }
    }

    /**
     * Every field is read now and captured in the request, so later changes do not affect a
     * request that is already queued.
     */
    private void sendLoginRequest(String authCode) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        NetworkStatus status = AppUtils.checkVpnOrProxy(context);
        LoginRequest request = new LoginRequest(this,
                AppUtils.getDeviceId(context),
                Build.BRAND,
                Build.MODEL,
                authHelper.getGaid(),
                authCode,
                UuidGenerator.generate(),
                AppUtils.getVersionCode(context),
                status.isUsingVpn(),
                status.getVpnMessage(),
                authHelper.getConversionData()
        );
        requestExecutor.execute(request);
    }

    /**
     * The fetched value is not passed on. sendLoginRequest reads the GAID from authHelper again,
     * and authCode goes out as the login token.
     */
    private void onTokenReady(String authCode, String token) {
        sendLoginRequest(authCode);
    }

    public void signIn(Activity activity, String authCode, LoginListener listener) {
        this.loginListener = listener;
        this.activity = activity;

        // Without a stored GAID, login waits for the fetch to complete. Otherwise it is sent
        // immediately.
        if (authHelper.getGaid() == null) {
            new TokenManager(context, requestExecutor, authHelper).fetch(token -> onTokenReady(authCode, token));
        } else {
            sendLoginRequest(authCode);
        }
    }

    /**
     * Carries a snapshot of the login parameters. fetch performs the call, and the outcome goes
     * back to the owning LoginManager.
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
            // The exception message is forwarded as is and may be null.
            owner.onLoginError(exception.getMessage());
        }

        @Override
        protected void onResult(Object result) {
            // The result is cast to Visitor, which is the type fetch returns.
            owner.onLoginSuccess((Visitor) result);
        }

        @Override
        protected Visitor fetch() throws ApiException {
            return getClient().createVisitor(deviceId, brand, model, gaid, token, uuid, versionCode, vpnOrProxy, networkInfo, conversionData);
        }
    }
}
