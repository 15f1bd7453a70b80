/*
 * Drives app-wide startup reporting and foreground-time tracking. initialize sets up analytics,
 * the session manager and ad adapters, and subscribes to the on_app_open and on_app_close events.
 * onActivityCreated attaches each new activity and sends the GAID, attribution, the AppsFlyer id
 * and conversion data. Foreground time is kept by a timer in basePreferences. An app open marks
 * its start and schedules a 60-second tick on the main thread. Each tick reports the elapsed time
 * as automatic and restarts the timer, and an app close reports the remainder as user-triggered
 * and cancels the tick.
 */
package app.tracking;

import models.AccountProfile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;

import app.analytics.AnalyticsInitializer;
import offerwall.Cache;
import app.events.AnalyticsTracker;
import app.events.Events;

import game.buzzbreak.tileworld.ui.session.SessionManager;

import mediation.core.AdapterInitializer;

import net.ellazo.TaskExecutor;

import preferences.AuthPreferencesManager;
import preferences.BasePreferencesManager;
import preferences.CommonPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class AppLifecycleTracker {
    private final Context context;
    private final AuthPreferencesManager authPreferences;
    private final TaskExecutor taskExecutor;
    private final BasePreferencesManager basePreferences;
    private final AnalyticsInitializer analyticsInitializer;
    private final CommonPreferencesManager commonPreferences;
    private final AnalyticsTracker analytics;
    private final AdapterInitializer adapterInitializer;
    private final Cache offerwallCache;
    private final SessionManager sessionManager;

    /**
     * Created on the main looper, so the tick runs on the main thread.
     */
    private final Handler mainHandler;

    /**
     * Replaced on each app open. onForegroundTimeout reposts this same runnable, so ticks repeat
     * 60 s, 120 s and 180 s after open until close.
     */
    private Runnable pendingTimeout;

    public AppLifecycleTracker(Context context,
                               AuthPreferencesManager authPreferences,
                               TaskExecutor taskExecutor,
                               BasePreferencesManager basePreferences,
                               AnalyticsInitializer analyticsInitializer,
                               CommonPreferencesManager commonPreferences,
                               AnalyticsTracker analytics,
                               AdapterInitializer adapterInitializer,
                               Cache offerwallCache,
                               SessionManager sessionManager) {
        this.context = context;
        this.authPreferences = authPreferences;
        this.taskExecutor = taskExecutor;
        this.basePreferences = basePreferences;
        this.analyticsInitializer = analyticsInitializer;
        this.commonPreferences = commonPreferences;
        this.analytics = analytics;
        this.adapterInitializer = adapterInitializer;
        this.offerwallCache = offerwallCache;
        this.sessionManager = sessionManager;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reports the span since the last mark, starts a new one and reschedules itself. Long sessions
     * are therefore reported in pieces rather than only at close.
     */
    private void onForegroundTimeout() {
        reportUserTimeAuto();
        basePreferences.markStart("app");
        mainHandler.postDelayed(pendingTimeout, 60_000L);
    }

    /**
     * The event carries the GAID stored in commonPreferences. The argument only decides whether it is
     * sent. Attribution and the result event follow even when no GAID was found.
     */
    private void onGaidResult(String gaid) {
        if (gaid != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("gaid", commonPreferences.getGaid());
            new EventSender(context, taskExecutor).send(params);
        }
        requestAttribution();
        Events.emit("on_get_gaid_result");
    }

    /**
     * The first tick is scheduled 60 s after the open.
     */
    private void onAppOpen(String type, Bundle bundle) {
        analytics.logEvent("app_open", null);
        basePreferences.markStart("app");
        pendingTimeout = () -> onForegroundTimeout();
        mainHandler.postDelayed(pendingTimeout, 60_000L);
    }

    private void onAppClose(String type, Bundle bundle) {
        reportUserTimeByUser();
        // Clears every pending callback on mainHandler, which here is only the tick, so no
        // automatic report follows the close.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Visitor info is reported only for users without an account id, and only until commonPreferences
     * records it as reported.
     */
    private void requestAttribution() {
        if (!TextUtils.isEmpty(authPreferences.getAccountId())) {
            return;
        }
        if (commonPreferences.hasReportedVisitorInfo()) {
            return;
        }
        new VisitorInfoReporter(context, taskExecutor, commonPreferences).report();
    }

    private void reportUserTimeByUser() {
        int seconds = basePreferences.finishTimer("app");
        // A zero or negative duration is not logged; the same rule holds for the automatic report.
        if (seconds > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("page", "app");
            params.put("duration_in_seconds", seconds);
            params.put("is_triggered_by_user", true);
            analytics.logEvent("user_time", params);
        }
    }

    private void reportUserTimeAuto() {
        int seconds = basePreferences.finishTimer("app");
        if (seconds > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("page", "app");
            params.put("duration_in_seconds", seconds);
            params.put("is_triggered_by_user", false);
            analytics.logEvent("user_time", params);
        }
    }

    /**
     * Runs for each created activity. A null bundle means a fresh start rather than a restore, and
     * only then are expired start times cleared.
     */
    public void onActivityCreated(Activity activity, Bundle bundle) {
        adapterInitializer.initializeWithActivity(activity);
        offerwallCache.attachActivity(activity);
        if (bundle == null) {
            basePreferences.clearExpiredStartTimes();
        }
        basePreferences.markAppStart();
        // Without a stored GAID, sending waits for TokenManager. With one, the GAID event and
        // attribution happen at once, and only the fetch path emits on_get_gaid_result.
        if (commonPreferences.getGaid() == null) {
            new TokenManager(context, taskExecutor, commonPreferences).fetch(gaid -> onGaidResult(gaid));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("gaid", commonPreferences.getGaid());
            new EventSender(context, taskExecutor).send(params);
            requestAttribution();
        }
        // The AppsFlyer id and the stored conversion data go out as two separate StatsSender
        // requests, each only when present.
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (afId != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("appsflyer_id", afId);
            new StatsSender(context, taskExecutor).send(params);
        }
        if (commonPreferences.getConversionData() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("af_conversion", commonPreferences.getConversionData());
            new StatsSender(context, taskExecutor).send(params);
        }
    }

    public void initialize(Application application) {
        analyticsInitializer.initialize(application);
        sessionManager.register(application);
        adapterInitializer.initializeWithContext(application);
        // These subscriptions drive the foreground timer through onAppOpen and onAppClose.
        Events.subscribe("on_app_open", (type, bundle) -> onAppOpen(type, bundle));
        Events.subscribe("on_app_close", (type, bundle) -> onAppClose(type, bundle));
    }

    public void fetchAccountProfile() {
        // The profile is fetched only for a user with an account id. Success is announced with
        // on_get_account_profile_result, and failure is ignored.
        if (!TextUtils.isEmpty(authPreferences.getAccountId())) {
            new AccountProfileFetcher(context, taskExecutor, commonPreferences).fetch(new AccountProfileFetcher.SessionListener() {
                @Override
                public void onSuccess(AccountProfile profile) {
                    Events.emit("on_get_account_profile_result");
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }
}
