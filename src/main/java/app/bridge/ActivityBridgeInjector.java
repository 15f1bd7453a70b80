/*
 * Lets AppComponent, which lives in another package, fill ActivityBridge's package-private fields.
 * Each static method stores its argument into one field of the given bridge with no check, so a
 * null argument leaves that field null. AppComponent.inject(ActivityBridge) calls every one of
 * these methods in turn. A field added to ActivityBridge needs a method here and a call there, or
 * this component never sets it.
 */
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

    public static void injectAdPreferences(ActivityBridge instance, AdPreferencesManager adPreferences) {
        instance.adPreferences = adPreferences;
    }

    public static void injectBannerAdManager(ActivityBridge instance, BannerAdManager bannerAdManager) {
        instance.bannerAdManager = bannerAdManager;
    }

    /**
     * The field is named interstitialAdManager while its type is InterstitialManager. AppComponent
     * passes its interstitialManager, the same object its SessionManager is built with, so the
     * bridge and the session logic drive one manager.
     */
    public static void injectInterstitialAdManager(ActivityBridge instance, InterstitialManager interstitialAdManager) {
        instance.interstitialAdManager = interstitialAdManager;
    }

    /**
     * Receives the RewardedAdManager that AppComponent builds on the same task executor, ad
     * preferences, analytics tracker and adapter initializer as the banner and interstitial
     * managers.
     */
    public static void injectRewardedAdManager(ActivityBridge instance, RewardedAdManager rewardedAdManager) {
        instance.rewardedAdManager = rewardedAdManager;
    }

    public static void injectSignInManager(ActivityBridge instance, SignInManager signInManager) {
        instance.signInManager = signInManager;
    }

    public static void injectAuthPreferences(ActivityBridge instance, AuthPreferencesManager authPreferences) {
        instance.authPreferences = authPreferences;
    }

    public static void injectApiPreferences(ActivityBridge instance, ApiPreferencesManager apiPreferences) {
        instance.apiPreferences = apiPreferences;
    }

    public static void injectBasePreferences(ActivityBridge instance, BasePreferencesManager basePreferences) {
        instance.basePreferences = basePreferences;
    }

    public static void injectCommonPreferences(ActivityBridge instance, CommonPreferencesManager commonPreferences) {
        instance.commonPreferences = commonPreferences;
    }

    /**
     * AppLifecycleTracker and LifecycleTracker are different types. This one gets the app-wide
     * tracker that AppComponent builds with sign-in state, analytics, adapters, the offerwall
     * cache and a session manager. The next method gets the one built on the analytics tracker
     * alone.
     */
    public static void injectAppLifecycleTracker(ActivityBridge instance, AppLifecycleTracker appLifecycleTracker) {
        instance.appLifecycleTracker = appLifecycleTracker;
    }

    public static void injectLifecycleTracker(ActivityBridge instance, LifecycleTracker lifecycleTracker) {
        instance.lifecycleTracker = lifecycleTracker;
    }

    public static void injectAnalyticsInitializer(ActivityBridge instance, AnalyticsInitializer analyticsInitializer) {
        instance.analyticsInitializer = analyticsInitializer;
    }

    /**
     * The bridge gets the same TaskExecutor instance that the ad managers, sign-in, the offerwall
     * cache and the push service receive.
     */
    public static void injectTaskExecutor(ActivityBridge instance, TaskExecutor taskExecutor) {
        instance.taskExecutor = taskExecutor;
    }

    public static void injectOfferwallPreferences(ActivityBridge instance, OfferwallPreferencesManager offerwallPreferences) {
        instance.offerwallPreferences = offerwallPreferences;
    }

    /**
     * Cache is the offerwall cache. AppComponent hands the same instance to AppLifecycleTracker,
     * so the bridge and the tracker work on one cache.
     */
    public static void injectOfferwallCache(ActivityBridge instance, Cache offerwallCache) {
        instance.offerwallCache = offerwallCache;
    }

    public static void injectAnalyticsTracker(ActivityBridge instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsTracker = analyticsTracker;
    }
}
