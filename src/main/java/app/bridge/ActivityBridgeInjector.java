package app.bridge;

import ads.cache.RewardedAdManager;
import app.ads.loading.BannerAdManager;
import app.analytics.AnalyticsInitializer;
import app.events.AnalyticsTracker;
import app.interstitial.InterstitialManager;
import app.tracking.AppLifecycleTracker;
import net.ellazo.TaskExecutor;
import offerwall.Cache;
import preferences.AdPreferencesManager;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.BasePreferencesManager;
import preferences.CommonPreferencesManager;
import preferences.OfferwallPreferencesManager;
import signin.SignInManager;
import tracker.LifecycleTracker;

/**
 * Writes ActivityBridge's package-private fields, one method per field, for AppComponent.
 */
public abstract class ActivityBridgeInjector {

    public static void injectPlacementConfig(ActivityBridge instance, AdPreferencesManager placementConfig) {
        instance.placementConfig = placementConfig;
    }

    public static void injectBannerAdManager(ActivityBridge instance, BannerAdManager bannerAdManager) {
        instance.bannerAdManager = bannerAdManager;
    }

    public static void injectInterstitialAdManager(ActivityBridge instance, InterstitialManager interstitialAdManager) {
        instance.interstitialAdManager = interstitialAdManager;
    }

    public static void injectRewardedAdManager(ActivityBridge instance, RewardedAdManager rewardedAdManager) {
        instance.rewardedAdManager = rewardedAdManager;
    }

    public static void injectSignInManager(ActivityBridge instance, SignInManager signInManager) {
        instance.signInManager = signInManager;
    }

    public static void injectAccountStore(ActivityBridge instance, AuthPreferencesManager accountStore) {
        instance.accountStore = accountStore;
    }

    public static void injectAuthSession(ActivityBridge instance, ApiPreferencesManager authSession) {
        instance.authSession = authSession;
    }

    public static void injectSessionTimer(ActivityBridge instance, BasePreferencesManager sessionTimer) {
        instance.sessionTimer = sessionTimer;
    }

    public static void injectVisitorManager(ActivityBridge instance, CommonPreferencesManager visitorManager) {
        instance.visitorManager = visitorManager;
    }

    public static void injectLifecycle(ActivityBridge instance, AppLifecycleTracker lifecycle) {
        instance.lifecycle = lifecycle;
    }

    public static void injectLifecycleTracker(ActivityBridge instance, LifecycleTracker lifecycleTracker) {
        instance.lifecycleTracker = lifecycleTracker;
    }

    public static void injectReportSender(ActivityBridge instance, AnalyticsInitializer reportSender) {
        instance.reportSender = reportSender;
    }

    public static void injectEventTracker(ActivityBridge instance, TaskExecutor eventTracker) {
        instance.eventTracker = eventTracker;
    }

    public static void injectDataStore(ActivityBridge instance, OfferwallPreferencesManager dataStore) {
        instance.dataStore = dataStore;
    }

    public static void injectOfferWallManager(ActivityBridge instance, Cache offerWallManager) {
        instance.offerWallManager = offerWallManager;
    }

    public static void injectAnalyticsTracker(ActivityBridge instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsTracker = analyticsTracker;
    }
}
