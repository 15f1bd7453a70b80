/*
 * Sets up analytics, crash reporting, install attribution and push messaging, using the stored
 * account id and API token. The constructor only keeps its collaborators, and it silences logging
 * when debug is off. initFirebase creates the default FirebaseApp, which the Firebase instances
 * used in the other methods rely on, so it runs first. initialize then sets the Firebase user,
 * starts a background token refresh, fetches the install referrer, prepares notification channels
 * and the FCM token, and starts AppsFlyer. AppsFlyer conversion data is saved to preferences, then
 * uploaded as a stats event. Several of these steps are skipped when no account id is stored.
 */
package app.analytics;

import net.ellazo.ApiClient;
import net.ellazo.ApiException;
import net.ellazo.TaskExecutor;

import models.ConversionData;

import logging.Log;
import logging.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.tracking.IdSender;
import app.tracking.InstallReferrerFetcher;
import app.tracking.StatsSender;

import game.buzzbreak.tileworld.bridge.R;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import app.util.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsInitializer {
    private final Context context;
    private final ApiPreferencesManager apiPreferences;
    private final AuthPreferencesManager authPreferences;
    private final ApiClient apiClient;
    private final TaskExecutor taskExecutor;
    private final CommonPreferencesManager commonPreferences;
    /**
     * One flag drives two things: whether Log output is dropped, and whether AppsFlyer SDK debug
     * logging is on.
     */
    private final boolean debugEnabled;

    public AnalyticsInitializer(
            Context context,
            ApiPreferencesManager apiPreferences,
            AuthPreferencesManager authPreferences,
            ApiClient apiClient,
            TaskExecutor taskExecutor,
            CommonPreferencesManager commonPreferences,
            boolean debugEnabled
    ) {
        this.context = context;
        this.apiPreferences = apiPreferences;
        this.authPreferences = authPreferences;
        this.apiClient = apiClient;
        this.taskExecutor = taskExecutor;
        this.commonPreferences = commonPreferences;
        this.debugEnabled = debugEnabled;

        // In debug builds the current Log printer is kept; otherwise SilentLogger discards every
        // message.
        if (!debugEnabled) {
            Log.setPrinter(new SilentLogger());
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    public void initFirebase(Application app) {
        FirebaseApp.initializeApp(app);

        // TextUtils.isEmpty treats null and "" alike, so Crashlytics gets a user id only for a
        // stored, non-empty account id.
        if (!TextUtils.isEmpty(authPreferences.getAccountId())) {
            FirebaseCrashlytics.getInstance()
                    .setUserId(authPreferences.getAccountId());
        }
    }

    /**
     * The same id goes to Firebase Analytics, Crashlytics and AppsFlyer, so all three report one
     * user; unlike the init paths, it does no empty check.
     */
    public void setUserId(Context ctx, String id) {
        FirebaseAnalytics.getInstance(ctx).setUserId(id);
        FirebaseCrashlytics.getInstance().setUserId(id);

        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void initialize(Context ctx) {
        // The token refresh runs on its own thread, so the steps after it do not wait for the
        // network call to finish.
        setFirebaseUserId(ctx);
        scheduleDeferredInit();
        initTracking(ctx);
        initPushServices(ctx);
        initAppsFlyer(ctx);
    }

    private void setFirebaseUserId(Context ctx) {
        if (!TextUtils.isEmpty(authPreferences.getAccountId())) {
            FirebaseAnalytics.getInstance(ctx)
                    .setUserId(authPreferences.getAccountId());
        }
    }

    private void scheduleDeferredInit() {
        // A refresh needs both an account id and a saved API token; if either is null or empty, no
        // thread is started.
        if (TextUtils.isEmpty(authPreferences.getAccountId()) ||
                TextUtils.isEmpty(apiPreferences.getToken())) {
            return;
        }
        new Thread(this::runDeferredInit).start();
    }

    private void runDeferredInit() {
        try {
            // An ApiException is only logged, so the background thread ends quietly; other
            // exception types are not caught here.
            apiClient.refreshToken();
        } catch (ApiException e) {
            Logger.logError(e);
        }
    }

    private void initTracking(Context ctx) {
        new InstallReferrerFetcher(ctx, taskExecutor, commonPreferences).fetch();
    }

    private void initPushServices(Context ctx) {
        NotificationHelper.createDefaultChannels(ctx);
        fetchPushToken(ctx);
    }

    private void initAppsFlyer(Context ctx) {
        AppsFlyerLib.getInstance().init(
                ctx.getString(R.string.appsflyer_dev_key),
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> data) {
                        if (data != null) {
                            // A null map is ignored; the data is saved to preferences before the
                            // stats event is built from the same map.
                            commonPreferences.saveConversionData(data);
                            sendConversionEvent(data);
                        }
                    }

                    @Override
                    public void onConversionDataFail(String msg) { }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> data) { }

                    @Override
                    public void onAttributionFailure(String msg) { }
                },
                ctx
        );

        // The customer user id is attached before start, and only when an account id is stored.
        if (authPreferences != null && !TextUtils.isEmpty(authPreferences.getAccountId())) {
            AppsFlyerLib.getInstance().setCustomerUserId(authPreferences.getAccountId());
        }

        AppsFlyerLib.getInstance().setDebugLog(debugEnabled);
        AppsFlyerLib.getInstance().start(ctx);
    }

    private void sendConversionEvent(Map<String, Object> data) {
        // The raw map is normalized through ConversionData and nested under the single key
        // "af_conversion"; the sender uses the constructor's context, not the one passed to
        // initialize.
        ConversionData convData = ConversionData.fromMap(data);
        Map<String, Object> wrapper = new HashMap<>();
        wrapper.put("af_conversion", convData.toMap());
        new StatsSender(context, taskExecutor).send(wrapper);
    }

    private void fetchPushToken(Context ctx) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> onTokenReceived(ctx, task));
    }

    private void onTokenReceived(Context ctx, Task<String> task) {
        // A failed task leaves the stored FCM token unchanged and sends nothing.
        if (!task.isSuccessful()) return;

        String token = task.getResult();

        // The token is sent to the server only for signed-in users, but every successful token is
        // still stored locally below.
        if (!TextUtils.isEmpty(authPreferences.getAccountId())) {
            new IdSender(ctx, taskExecutor).send(token);
        }

        commonPreferences.setFcmToken(token);
    }

    // Drops all log output; installed when debugging is off.
    private static class SilentLogger extends Log.Printer {
        @Override
        protected void log(int level, String tag, String msg, Throwable err) { }
    }
}
