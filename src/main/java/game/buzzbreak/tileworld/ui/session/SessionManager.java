/*
 * Tracks whether the app is in the foreground by counting started activities through the
 * application's lifecycle callbacks. When the count goes from 0 to 1 it emits "on_app_open" with
 * the starting activity's intent, and when it returns to 0 it emits "on_app_close". Resume and
 * pause are forwarded to AnalyticsInitializer. An interstitial close is scheduled by class name
 * when an activity is destroyed and cancelled when an activity of that class name starts. Nothing
 * is counted until register has been called with the Application.
 */
package game.buzzbreak.tileworld.ui.session;

import app.analytics.AnalyticsInitializer;
import app.events.Events;
import app.interstitial.InterstitialManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

public class SessionManager implements LifecycleObserver,
                                       Application.ActivityLifecycleCallbacks {

    private final AnalyticsInitializer analyticsInitializer;
    private final InterstitialManager interstitialManager;

    // Number of activities currently started; 0 means the app is in the background.
    private int startedCount;

    public SessionManager(AnalyticsInitializer analyticsInitializer,
                          InterstitialManager interstitialManager) {
        this.analyticsInitializer = analyticsInitializer;
        this.interstitialManager = interstitialManager;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(@NonNull Activity activity,
                                            @Nullable Bundle savedInstanceState) {
    }

    @Override public void onActivityStarted(@NonNull Activity activity) {
        // The pre-increment makes the event fire only on the 0 to 1 transition. For example,
        // starting a second activity while one is visible moves the count from 1 to 2 and emits
        // nothing.
        if (++startedCount == 1) {
            Bundle extras = new Bundle();
            extras.putParcelable("activity_intent", activity.getIntent());
            Events.emitWithData("on_app_open", extras);
        }
        interstitialManager.cancelClose(activity.getClass().getName());
    }

    @Override public void onActivityResumed(@NonNull Activity activity) {
        // A resume is reported to analytics through its onActivityStarted method, not through a
        // resume-named one.
        analyticsInitializer.onActivityStarted(activity);
    }

    @Override public void onActivityPaused(@NonNull Activity activity) {
        analyticsInitializer.onActivityPaused(activity);
    }

    @Override public void onActivityStopped(@NonNull Activity activity) {
        // The close event fires only when the last started activity stops, as the count moves from
        // 1 to 0.
        if (--startedCount == 0) {
            Events.emit("on_app_close");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override public void onActivityDestroyed(@NonNull Activity activity) {
        interstitialManager.scheduleClose(activity.getClass().getName());
    }
}
