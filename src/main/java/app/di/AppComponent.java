/*
 * Creates each long-lived object once, in the order their constructors need one another, all on
 * the application context. The inject overloads then copy references into the bridge and the two
 * push classes. Every caller injected from one AppComponent gets the same instances, so
 * preferences, the task executor and the ad managers are shared between the activity bridge and
 * the push classes. Objects used only to build others are kept in no field: the API client, the
 * thread pool, the task runner, the adapter initializer and the session manager.
 */
package app.di;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import ads.cache.RewardedAdManager;

import app.ads.loading.BannerAdManager;
import app.analytics.AnalyticsInitializer;
import app.auth.GoogleSignInManager;
import app.bridge.ActivityBridge;
import app.bridge.ActivityBridgeInjector;
import app.events.AnalyticsTracker;
import app.interstitial.InterstitialManager;
import app.notifications.NotificationEventTracker;
import app.notifications.NotificationPoster;
import app.tracking.AppLifecycleTracker;

import game.buzzbreak.tileworld.common.notification.FCMNotificationOpenedReceiver;
import game.buzzbreak.tileworld.common.notification.FCMNotificationService;
import game.buzzbreak.tileworld.common.notification.FCMNotificationServiceInjector;
import game.buzzbreak.tileworld.common.notification.OpenedReceiverInjector;
import game.buzzbreak.tileworld.ui.session.SessionManager;

import mediation.core.AdapterFactory;
import mediation.core.AdapterInitializer;

import net.ellazo.ApiClient;
import net.ellazo.TaskExecutor;
import net.ellazo.TaskRunner;

import offerwall.Cache;

import preferences.AdPreferencesManager;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.BasePreferencesManager;
import preferences.CommonPreferencesManager;
import preferences.OfferwallPreferencesManager;

import signin.SignInManager;

import tracker.LifecycleTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Builds the app's object graph once and hands its shared instances to the classes that the
 * system creates (services, activities), through their injectors.
 */
public class AppComponent {

    private final CommonPreferencesManager commonPreferences;
    private final AuthPreferencesManager authPreferences;
    private final TaskExecutor taskExecutor;
    private final NotificationPoster notificationPoster;
    private final ApiPreferencesManager apiPreferences;
    private final AdPreferencesManager adPreferences;
    private final BasePreferencesManager basePreferences;
    private final OfferwallPreferencesManager offerwallPreferences;
    private final AnalyticsTracker analyticsTracker;
    private final AnalyticsInitializer analyticsInitializer;
    private final BannerAdManager bannerAdManager;
    private final InterstitialManager interstitialManager;
    private final RewardedAdManager rewardedAdManager;
    private final SignInManager signInManager;
    private final Cache offerwallCache;
    private final AppLifecycleTracker appLifecycleTracker;
    private final LifecycleTracker lifecycleTracker;

    public AppComponent(Context context) {
        // Everything is built on the application context, and the passed context is used for
        // nothing else, so an activity or service context given here is not kept.
        Context app = context.getApplicationContext();
        commonPreferences = new CommonPreferencesManager(app);
        authPreferences = new AuthPreferencesManager(app);
        // A debuggable build talks to the test server.
        boolean testMode = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // testMode also reaches AnalyticsInitializer and AdapterInitializer, so one debuggable
        // flag switches all three.
        apiPreferences = new ApiPreferencesManager(app, testMode);
        ApiClient apiClient = new ApiClient(app, new OkHttpClient(), apiPreferences,
                authPreferences);
        // A cached pool makes threads on demand and reuses idle ones. This one pool, with the one
        // ApiClient, backs both TaskExecutor and TaskRunner.
        ExecutorService executor = Executors.newCachedThreadPool();
        taskExecutor = new TaskExecutor(executor, apiClient);
        TaskRunner taskRunner = new TaskRunner(executor, apiClient);
        // The notification poster is what both push injectors hand out as the notification
        // handler. Its event tracker sends its requests through taskRunner.
        notificationPoster = new NotificationPoster(app, commonPreferences,
                new NotificationEventTracker(app, taskRunner));
        adPreferences = new AdPreferencesManager(app);
        basePreferences = new BasePreferencesManager(app);
        offerwallPreferences = new OfferwallPreferencesManager(app);
        analyticsTracker = new AnalyticsTracker(app, commonPreferences, taskRunner);
        analyticsInitializer = new AnalyticsInitializer(app, apiPreferences, authPreferences,
                apiClient, taskExecutor, commonPreferences, testMode);
        // The three ad managers and AppLifecycleTracker all share adapters. Its AdapterFactory is
        // set right after construction, before any of them receives it.
        AdapterInitializer adapters = new AdapterInitializer(authPreferences, taskExecutor,
                adPreferences, testMode);
        adapters.setAdapter(new AdapterFactory());
        bannerAdManager = new BannerAdManager(taskExecutor, adPreferences, analyticsTracker,
                adapters);
        // Must come before AppLifecycleTracker, because the SessionManager built for that tracker
        // takes interstitialManager, and a final field cannot be read before it is assigned.
        interstitialManager = new InterstitialManager(taskExecutor, adPreferences,
                analyticsTracker, adapters);
        rewardedAdManager = new RewardedAdManager(taskExecutor, adPreferences, analyticsTracker,
                adapters);
        signInManager = new SignInManager(new GoogleSignInManager(app, authPreferences,
                taskExecutor, commonPreferences, analyticsTracker));
        offerwallCache = new Cache(taskExecutor, offerwallPreferences);
        // This constructor takes the most dependencies, so every one of them is built above it.
        // Its SessionManager is created inline and kept nowhere else.
        appLifecycleTracker = new AppLifecycleTracker(app, authPreferences, taskExecutor,
                basePreferences, analyticsInitializer, commonPreferences, analyticsTracker,
                adapters, offerwallCache,
                new SessionManager(analyticsInitializer, interstitialManager));
        lifecycleTracker = new LifecycleTracker(analyticsTracker);
    }

    /**
     * Returns the same instance that inject hands to the bridge.
     */
    public AnalyticsInitializer getAnalyticsInitializer() {
        return analyticsInitializer;
    }

    public AppLifecycleTracker getAppLifecycleTracker() {
        return appLifecycleTracker;
    }

    /**
     * Sets all sixteen bridge fields, one injector call each. The calls are independent, so their
     * order does not matter.
     */
    public void inject(ActivityBridge bridge) {
        ActivityBridgeInjector.injectAdPreferences(bridge, adPreferences);
        ActivityBridgeInjector.injectBannerAdManager(bridge, bannerAdManager);
        ActivityBridgeInjector.injectInterstitialAdManager(bridge, interstitialManager);
        ActivityBridgeInjector.injectRewardedAdManager(bridge, rewardedAdManager);
        ActivityBridgeInjector.injectSignInManager(bridge, signInManager);
        ActivityBridgeInjector.injectAuthPreferences(bridge, authPreferences);
        ActivityBridgeInjector.injectApiPreferences(bridge, apiPreferences);
        ActivityBridgeInjector.injectBasePreferences(bridge, basePreferences);
        ActivityBridgeInjector.injectCommonPreferences(bridge, commonPreferences);
        ActivityBridgeInjector.injectAppLifecycleTracker(bridge, appLifecycleTracker);
        ActivityBridgeInjector.injectLifecycleTracker(bridge, lifecycleTracker);
        ActivityBridgeInjector.injectAnalyticsInitializer(bridge, analyticsInitializer);
        ActivityBridgeInjector.injectTaskExecutor(bridge, taskExecutor);
        ActivityBridgeInjector.injectOfferwallPreferences(bridge, offerwallPreferences);
        ActivityBridgeInjector.injectOfferwallCache(bridge, offerwallCache);
        ActivityBridgeInjector.injectAnalyticsTracker(bridge, analyticsTracker);
    }

    /**
     * The service gets the same auth preferences, common preferences and task executor as the
     * bridge, with the notification poster as its notification handler. Note that
     * injectAuthManager receives authPreferences.
     */
    public void inject(FCMNotificationService service) {
        FCMNotificationServiceInjector.injectNotificationHandler(service, notificationPoster);
        FCMNotificationServiceInjector.injectCommonPreferences(service, commonPreferences);
        FCMNotificationServiceInjector.injectAuthManager(service, authPreferences);
        FCMNotificationServiceInjector.injectTaskExecutor(service, taskExecutor);
    }

    /**
     * The opened receiver needs only the notification poster, the same instance the service
     * receives.
     */
    public void inject(FCMNotificationOpenedReceiver receiver) {
        OpenedReceiverInjector.injectNotificationHandler(receiver, notificationPoster);
    }
}
