/*
 * Connects the Cocos script layer to Android services: it loads and shows ads, runs sign-in and
 * visitor creation, opens dialogs, URLs and the offerwall, and reads device details. Script calls
 * arrive as public methods, and results go back as named events carrying JSON strings through
 * dispatchToScript. attach must run first, because it stores the Activity, fills the injected
 * fields and builds the banner container. Nearly every public method checks that the Activity is
 * set and not destroyed, and otherwise does nothing, so calls made after release are ignored.
 * Banner state is shared across placement, extra, adShowing, bannerAdView and refreshTask, which
 * showBanner, the listener callbacks, onResume and scheduleBannerRefresh all read and write.
 */
package app.bridge;

import models.NetworkStatus;
import models.PlacementConfig;
import models.Visitor;

import ads.cache.RewardedAdManager;

import app.ads.loading.BannerAdManager;
import app.analytics.AnalyticsInitializer;
import app.auth.LoginManager;
import app.auth.MemoryMonitor;
import app.auth.ReviewRequester;
import app.auth.UnzipTask;
import app.di.AppComponentHost;
import app.events.AnalyticsTracker;
import app.interstitial.InterstitialManager;
import app.tracking.EventSender;
import app.tracking.AppLifecycleTracker;
import app.util.AppUtils;
import net.ellazo.TaskExecutor;
import preferences.AdPreferencesManager;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.BasePreferencesManager;
import preferences.CommonPreferencesManager;
import preferences.OfferwallPreferencesManager;
import signin.SignInManager;
import util.BrowserUtil;

import game.buzzbreak.tileworld.bridge.R;

import R.BannerAdapter;
import offerwall.Cache;
import tracker.LifecycleTracker;
import logging.Logger;
import dialog.MessageDialog;
import logging.Log;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.buzzbreak.libnative.NativeUtils;
import com.cocos.lib.JsbBridgeWrapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 与 Cocos 脚本之间的广告、登录与设备能力桥接类。
 */
public class ActivityBridge {

    /**
     * The package-private fields from here on are set by the inject(this) call in attach and stay
     * null until it runs, so no method that uses them should be called before attach.
     */
    AdPreferencesManager adPreferences;
    BannerAdManager bannerAdManager;
    InterstitialManager interstitialAdManager;
    RewardedAdManager rewardedAdManager;
    SignInManager signInManager;
    AuthPreferencesManager authPreferences;
    ApiPreferencesManager apiPreferences;
    BasePreferencesManager basePreferences;
    CommonPreferencesManager commonPreferences;
    AppLifecycleTracker appLifecycleTracker;
    LifecycleTracker lifecycleTracker;
    AnalyticsInitializer analyticsInitializer;
    TaskExecutor taskExecutor;
    OfferwallPreferencesManager offerwallPreferences;
    Cache offerwallCache;
    AnalyticsTracker analyticsTracker;

    /**
     * Every guarded method checks this field before doing anything; it is null before attach and
     * after release.
     */
    private Activity activity;
    /**
     * Placement and extra from the most recent showBanner call. loadBanner and the refresh timer
     * reuse them, and resetBanner sets them to null, which stops both reloads on resume and
     * scheduled refreshes.
     */
    private String placement;
    private String extra;
    private FrameLayout bannerContainer;
    private BannerAdapter bannerAdView;
    /**
     * True while a banner load is in flight: it is set before bannerAdManager.loadBanner and
     * cleared by the listener callbacks or by resetBanner. onResume does not start another load
     * while it is true.
     */
    private boolean adShowing;
    /**
     * Holds the one refresh Runnable posted on bannerContainer, kept so it can be removed before a
     * new one is posted or when cancelBannerRefresh runs.
     */
    private Runnable refreshTask;
    /**
     * The monitor and its listener are created lazily by initPerformanceMonitor and reused on
     * later calls; release stops the monitor and drops both.
     */
    private MemoryMonitor performanceMonitor;
    private PerformanceListener performanceListener;
    /**
     * Created on the first requestUnzip call and reused after that; release cancels it and sets it
     * to null.
     */
    private UnzipTask unzipTask;

    /**
     * 绑定 Activity，并执行桥接层所需的初始化流程。
     */
    public void attach(Activity activity, Bundle savedInstanceState,
                       int bannerContainerId) {
        // Every later guard in this class tests this field, so it is set before anything else.
        this.activity = activity;

        // 在 Activity 层完成依赖注入
        ((AppComponentHost) activity.getApplicationContext())
                .getAppComponent()
                .inject(this);

        // 用户缓存中不存在 account id 时创建访客用户
        if (TextUtils.isEmpty(authPreferences.getAccountId())) {
            // Runs only when no account id is cached, with the placement "main". A successful
            // result is discarded, and attach goes on without waiting for the script side to hear
            // anything.
            new LoginManager(
                    activity,
                    authPreferences,
                    taskExecutor,
                    analyticsInitializer,
                    commonPreferences,
                    analyticsTracker,
                    offerwallCache
            ).signIn(
                    activity,
                    "main",
                    new LoginManager.LoginListener() {
                        @Override
                        public void onSuccess(Visitor visitor) {
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failure is only logged and no event reaches the script, so the
                            // script can still call createVisitor itself.
                            Log.d("Create visitor failed: %s", msg);
                        }
                    }
            );
        }

        // Forwards the creation callback, with the same saved state, to the lifecycle tracker.
        appLifecycleTracker.onActivityCreated(activity, savedInstanceState);
        // The view with this id must already be in the activity's layout. If it is not found,
        // bannerContainer stays null and showBanner does nothing.
        addBannerContainer(bannerContainerId);
    }

    /**
     * Each of the four sign-in outcomes sends exactly one event, and every payload echoes the
     * caller's extra string so the script can tell which request it answers.
     */
    public void signIn(String extra) {
        if (activity != null && !activity.isDestroyed()) {
            signInManager.signIn(activity, new SignInManager.SignInListener() {
                @Override
                public void onSuccess(String accountId, String token) {
                    dispatchToScript(
                            "onSignInSuccess",
                            signInSuccessJson(accountId, token, extra)
                    );
                }

                @Override
                public void onClose() {
                    dispatchToScript(
                            "onSignInClose",
                            signInCloseJson(extra)
                    );
                }

                @Override
                public void onFailure(String error) {
                    // The failure text goes under the key "message", next to "extra".
                    dispatchToScript(
                            "onSignInFailure",
                            messageJson(error, extra)
                    );
                }

                @Override
                public void onCancel() {
                    dispatchToScript(
                            "onSignInCancel",
                            signInCancelJson(extra)
                    );
                }
            });
        }
    }

    /**
     * Clears state in this order: the session, the sign-in provider, the API token (overwritten
     * with an empty string), then the base, ad and offerwall preference stores, and finally
     * finishes the Activity.
     */
    public void logout() {
        if (activity != null && !activity.isDestroyed()) {
            AppUtils.clearSession(activity);
            signInManager.signOut();
            apiPreferences.saveToken("");
            basePreferences.clear();
            adPreferences.clear();
            offerwallPreferences.clear();
            // The guard in finishActivity checks again, and it still passes here because nothing
            // above changes the activity field.
            finishActivity();
        }
    }

    /**
     * Uses the same LoginManager flow as attach, but reports both outcomes to the script and
     * echoes the placement in each payload.
     */
    public void createVisitor(String placement) {
        if (activity != null && !activity.isDestroyed()) {
            new LoginManager(
                    activity,
                    authPreferences,
                    taskExecutor,
                    analyticsInitializer,
                    commonPreferences,
                    analyticsTracker,
                    offerwallCache
            ).signIn(
                    activity,
                    placement,
                    new LoginManager.LoginListener() {
                        @Override
                        public void onSuccess(Visitor v) {
                            // The account id and token in the success payload come from the
                            // Visitor returned by the login.
                            dispatchToScript(
                                    "onCreateVisitorSuccess",
                                    createVisitorSuccessJson(
                                            placement,
                                            v.getAccountId(),
                                            v.getToken()
                                    )
                            );
                        }

                        @Override
                        public void onFailure(String msg) {
                            dispatchToScript(
                                    "onCreateVisitorFailure",
                                    createVisitorFailureJson(placement, msg)
                            );
                        }
                    }
            );
        }
    }

    /**
     * Hands msg to BrowserUtil.openUrl together with the primary color resource; the text itself
     * is not shown by anything in this method.
     */
    public void showToast(String msg) {
        if (activity != null && !activity.isDestroyed()) {
            BrowserUtil.openUrl(
                    activity,
                    msg,
                    R.color.color_primary
            );
        }
    }

    public void showDialog(String title, String confirm, String message) {
        if (activity != null && !activity.isDestroyed()) {
            // The constructor takes title, confirm label and message in that order, matching this
            // method's parameters.
            new MessageDialog(
                    activity,
                    title,
                    confirm,
                    message
            ).show();
        }
    }

    public void openUrl(String url) {
        if (activity != null && !activity.isDestroyed()) {
            AppUtils.openUrl(activity, url);
        }
    }

    /**
     * The requester is given the caller's extra. On success the extra data it returns is echoed
     * back; on error the integer code and message are sent through errorJson.
     */
    public void requestInAppReview(String extra) {
        if (activity != null && !activity.isDestroyed()) {
            ReviewRequester.ReviewListener listener =
                    new ReviewRequester.ReviewListener() {
                        @Override
                        public void onReviewSuccess(String extraData) {
                            dispatchToScript(
                                    "onGooglePlayInAppReviewCompleted",
                                    extraJson(extraData)
                            );
                        }

                        @Override
                        public void onReviewError(int code, String msg) {
                            dispatchToScript(
                                    "onGooglePlayInAppReviewFailed",
                                    errorJson(code, msg)
                            );
                        }
                    };

            new ReviewRequester(
                    activity,
                    extra,
                    listener
            ).requestReview();
        }
    }

    /**
     * A shown banner is stored through setBannerView, and a failed load goes through hideBanner.
     * Both paths clear adShowing and schedule the next refresh, while clicks are ignored.
     */
    private class BannerListener implements BannerAdManager.BannerEventListener {
        @Override
        public void onBannerShown(
                BannerAdapter adView,
                String placement,
                String adBaseID,
                String rit,
                String extraInfo
        ) {
            setBannerView(adView);
        }

        @Override
        public void onBannerClicked(
                String placement,
                String adBaseID,
                String rit,
                String extraInfo
        ) {
        }

        @Override
        public void onBannerLoadFailed(String placement, String adBaseID, String rit) {
            hideBanner();
        }
    }

    public void showBanner(
            String placement,
            String extra
    ) {
        // Does nothing when the banner container was never created, which happens when attach
        // could not find the container view.
        if (activity != null && !activity.isDestroyed() && bannerContainer != null) {
            // Marks a load as in flight and records placement and extra before loading, so the
            // listener, onResume and later refreshes all see the same values.
            adShowing = true;
            this.placement = placement;
            this.extra = extra;
            bannerAdManager.loadBanner(
                    activity,
                    bannerContainer,
                    placement,
                    new BannerListener(),
                    extra
            );
        }
    }

    /**
     * Clears placement, which turns later onResume calls and scheduled refreshes into no-ops, then
     * destroys both the manager's banner and the view kept here.
     */
    public void resetBanner() {
        if (activity != null && !activity.isDestroyed()) {
            adShowing = false;
            placement = null;
            extra = null;
            if (bannerAdManager != null) {
                bannerAdManager.destroyBanner();
            }

            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        }
    }

    /**
     * Removes the pending refresh and pauses the kept view, but leaves placement set, so the next
     * onResume loads or schedules again.
     */
    public void cancelBannerRefresh() {
        if (activity != null && !activity.isDestroyed()) {
            if (bannerContainer != null && refreshTask != null) {
                bannerContainer.removeCallbacks(refreshTask);
            }

            if (bannerAdView != null) {
                bannerAdView.onPause();
            }
        }
    }

    /**
     * Only asks the manager to preload this placement. The interstitial listener calls it after a
     * failed show or an impression so that the next ad is prepared.
     */
    public void hideInterstitialAd(String placement) {
        if (activity != null && !activity.isDestroyed()) {
            interstitialAdManager.preload(activity, placement);
        }
    }

    /**
     * Forwards name, value and level unchanged to the lifecycle tracker.
     */
    public void trackCustomEvent(String name, String value, int level) {
        if (activity != null && !activity.isDestroyed()) {
            lifecycleTracker.track(name, value, level);
        }
    }

    /**
     * The same two fields, is_using_vpn and vpn_message, are sent through EventSender and also
     * returned to the script in the result event.
     */
    public void checkVpn() {
        if (activity != null && !activity.isDestroyed()) {
            NetworkStatus status = AppUtils.checkVpnOrProxy(activity);
            Map<String, Object> params = new HashMap<>();
            params.put("is_using_vpn", status.isUsingVpn());
            params.put("vpn_message", status.getVpnMessage());
            new EventSender(activity, taskExecutor).send(params);
            dispatchToScript(
                    "onCheckIsUsingVpnResult",
                    vpnStatusJson(status)
            );
        }
    }

    /**
     * A failed show and an impression both trigger a preload before the event is sent, while a
     * click or a close is only forwarded. The adBaseID is reported as ad_session_id.
     */
    private class InterstitialListener implements InterstitialManager.PlaybackListener {
        @Override
        public void onShowFailed(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            hideInterstitialAd(placement);
            dispatchToScript(
                    "onInterstitialAdLoadFailure",
                    placementExtraJson(placement, extraInfo)
            );
        }

        @Override
        public void onImpression(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            hideInterstitialAd(placement);
            dispatchToScript(
                    "onInterstitialAdImpression",
                    interstitialImpressionJson(placement, adBaseID, extraInfo)
            );
        }

        @Override
        public void onClick(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            dispatchToScript(
                    "onInterstitialAdClick",
                    interstitialClickJson(placement, adBaseID, extraInfo)
            );
        }

        @Override
        public void onClosed(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            dispatchToScript(
                    "onInterstitialAdDismiss",
                    interstitialDismissJson(placement, adBaseID, extraInfo)
            );
        }
    }

    /**
     * When show returns true the listener reports everything after that point. When it returns
     * false the placement is preloaded and a load-failure event carrying the caller's extra is
     * sent at once.
     */
    public void loadInterstitialAd(
            String placement,
            String extra
    ) {
        if (activity != null && !activity.isDestroyed()) {
            if (interstitialAdManager.show(
                    activity,
                    placement,
                    extra,
                    new InterstitialListener()
            )) {
                return;
            }

            interstitialAdManager.preload(activity, placement);
            dispatchToScript(
                    "onInterstitialAdLoadFailure",
                    placementExtraJson(placement, extra)
            );
        }
    }

    /**
     * An impression, a load failure and a show failure each trigger a preload of the same
     * placement. Both failure kinds send the same event name, and a dismissal carries the rewarded
     * flag.
     */
    private class RewardedListener implements RewardedAdManager.EventListener {
        @Override
        public void onAdImpression(
                String placement,
                String adBaseID,
                String extraInfo,
                String platform
        ) {
            preloadRewardedAd(placement);
            dispatchToScript(
                    "onRewardedVideoAdImpression",
                    rewardedImpressionJson(placement, adBaseID, extraInfo, platform)
            );
        }

        @Override
        public void onAdClicked(
                String placement,
                String adBaseID,
                String extraInfo,
                String platform
        ) {
            dispatchToScript(
                    "onRewardedVideoAdClick",
                    rewardedClickJson(placement, adBaseID, extraInfo, platform)
            );
        }

        @Override
        public void onLoadFailed(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            preloadRewardedAd(placement);
            dispatchToScript(
                    "onRewardedVideoAdLoadFailure",
                    rewardedLoadFailureJson(placement, adBaseID, extraInfo)
            );
        }

        @Override
        public void onShowFailed(
                String placement,
                String adBaseID,
                String extraInfo
        ) {
            preloadRewardedAd(placement);
            dispatchToScript(
                    "onRewardedVideoAdLoadFailure",
                    rewardedLoadFailureJson(placement, adBaseID, extraInfo)
            );
        }

        @Override
        public void onAdDismissed(
                String placement,
                String adBaseID,
                String extraInfo,
                String platform,
                boolean rewarded
        ) {
            dispatchToScript(
                    "onRewardedVideoAdDismiss",
                    rewardedDismissJson(placement, adBaseID, extraInfo, platform, rewarded)
            );
        }
    }

    /**
     * The placement, a fresh listener and extra go to the manager, and all results arrive through
     * RewardedListener.
     */
    public void loadRewardedAd(String placement, String extra) {
        if (activity != null && !activity.isDestroyed()) {
            rewardedAdManager.loadAd(activity, placement, new RewardedListener(), extra);
        }
    }

    public void onResume() {
        if (activity != null && !activity.isDestroyed()) {
            // Reloads only when a placement is set and no load is in flight. An empty container
            // loads right away; a container that still holds a view gets a delayed refresh. For
            // example, after cancelBannerRefresh on pause, the old view stays, so resume posts a
            // new timer.
            if (bannerContainer != null && placement != null && !adShowing) {
                if (bannerContainer.getChildCount() == 0) {
                    loadBanner();
                } else {
                    scheduleBannerRefresh();
                }
            }

            // Resumes the view that was paused by cancelBannerRefresh.
            if (bannerAdView != null) {
                bannerAdView.onResume();
            }

            // Runs on every resume while the Activity is alive, so the profile is fetched again
            // each time.
            if (appLifecycleTracker != null) {
                appLifecycleTracker.fetchAccountProfile();
            }
        }
    }

    /**
     * No work is done here.
     */
    public void onReady() {
        // 空实现
    }

    public void setSessionToken(String authToken) {
        if (activity != null && !activity.isDestroyed()) {
            // The token saved here is the one that headersJson later reports under "token".
            apiPreferences.saveToken(authToken);
        }
    }

    /**
     * Sends the current token, account id and device details as one JSON object.
     */
    public void fetchHeaders() {
        if (activity != null && !activity.isDestroyed()) {
            dispatchToScript(
                    "onFetchHeadersResult",
                    headersJson(activity)
            );
        }
    }

    public void reportElapsedTime() {
        if (activity != null && !activity.isDestroyed()) {
            long startTime = basePreferences.getAppStartTime();
            // A stored value of zero or less skips the report. Otherwise the elapsed time is the
            // current uptime minus the stored start: a start of 5000 with a current uptime of 8200
            // reports 3200 ms. The result is only meaningful if the start was taken from the same
            // uptime clock.
            if (startTime > 0) {
                reportInitTime(SystemClock.uptimeMillis() - startTime);
            }
        }
    }

    /**
     * Passes placement and type through to the offerwall cache, and no result event is sent.
     */
    public void openOfferWall(String placement, String type) {
        if (activity != null && !activity.isDestroyed()) {
            offerwallCache.open(
                    activity,
                    placement,
                    type
            );
        }
    }

    public void showOfferWall(String placement, String origin, String type) {
        if (activity != null && !activity.isDestroyed()) {
            // Only a false return is reported, and that event carries a null data string.
            if (!offerwallCache.show(activity, placement, origin, type)) {
                dispatchToScript("onOfferWallShowFailure", null);
            }
        }
    }

    /**
     * A non-null parameters string must be a JSON object. Malformed JSON is logged and the event
     * is dropped, while null logs the event with no parameters.
     */
    public void logEvent(String name, String parameters) {
        if (activity != null && !activity.isDestroyed()) {
            try {
                if (parameters != null) {
                    analyticsTracker.logEventJson(name, new JSONObject(parameters));
                } else {
                    analyticsTracker.logEventJson(name, null);
                }
            } catch (JSONException e) {
                Logger.log(e);
            }
        }
    }

    /**
     * The reported "top" value is -1 whenever the window, the insets or a display cutout are
     * missing.
     */
    public void fetchSafeInset() {
        if (activity != null && !activity.isDestroyed()) {
            dispatchToScript(
                    "onFetchDisplayCutoutSafeInsetResult",
                    safeInsetJson(safeInsetTop())
            );
        }
    }

    /**
     * 返回加密后的 JSON 载荷。
     */
    public static String encryptPayload(String payload) {
        // Static, so it does not depend on an attached Activity. It parses payload as JSON, feeds
        // the result of NativeUtils.a(json, 0) into NativeUtils.encrypt, and wraps that under the
        // key "encrypted". Input that is not a JSON object returns an empty string.
        try {
            return new JSONObject().put(
                    "encrypted",
                    NativeUtils.encrypt(
                            NativeUtils.a(
                                    new JSONObject(payload),
                                    0
                            )
                    )
            ).toString();
        } catch (JSONException e) {
            Logger.log(e);
            return "";
        }
    }

    /**
     * 游戏初始化完成后上报耗时数据。
     */
    private void reportInitTime(long duration) {
        // Logs game_init_time with the fixed placement "main", the duration in milliseconds and
        // the app version code.
        if (activity != null && !activity.isDestroyed()) {
            Map<String, Object> params = new HashMap<>();
            params.put("placement", "main");
            params.put("duration_in_millis", duration);
            params.put(
                    "app_version",
                    AppUtils.getVersionCode(activity)
            );
            analyticsTracker.logEvent(
                    "game_init_time",
                    params
            );
        }
    }

    /**
     * 开始在容器中加载一个新的 banner，并展示在其中。
     */
    private void loadBanner() {
        // Called from onResume and from the refresh Runnable. It uses the stored placement and
        // extra, so after resetBanner has cleared placement, a timer that is still pending loads
        // nothing.
        if (activity != null && !activity.isDestroyed()) {
            if (bannerContainer != null && placement != null) {
                adShowing = true;
                bannerAdManager.loadBanner(
                        activity,
                        bannerContainer,
                        placement,
                        new BannerListener(),
                        extra
                );
            }
        }
    }

    /**
     * Adds a new wrap-content FrameLayout, placed bottom and horizontally centred, inside the view
     * with the given id. Because findViewById is assigned to a FrameLayout, a view of another type
     * with that id throws ClassCastException.
     */
    private void addBannerContainer(int containerId) {
        if (activity != null && !activity.isDestroyed()) {
            FrameLayout body = activity.findViewById(containerId);
            if (body != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_HORIZONTAL
                        | Gravity.BOTTOM;

                bannerContainer = new FrameLayout(activity);
                body.addView(bannerContainer, params);
            }
        }
    }

    /**
     * The interval comes from the ad config for the current placement. A missing config or an
     * interval of zero or less means no refresh, and any earlier pending task is removed first, so
     * only one refresh is ever queued.
     */
    private void scheduleBannerRefresh() {
        if (activity != null && !activity.isDestroyed()) {
            if (placement == null || bannerContainer == null) {
                return;
            }

            PlacementConfig config = adPreferences
                    .getAdConfig(placement);

            if (config == null || config.getRefreshIntervalSeconds() <= 0) {
                return;
            }

            if (refreshTask != null) {
                bannerContainer.removeCallbacks(refreshTask);
            }

            // The Runnable runs on the container's thread after the delay. An interval of 30
            // seconds becomes 30 * 1000L = 30000 ms, and the long multiply avoids int overflow for
            // large values.
            refreshTask = () -> loadBanner();
            bannerContainer.postDelayed(
                    refreshTask,
                    config.getRefreshIntervalSeconds() * 1000L
            );
        }
    }

    /**
     * Banner 隐藏时重置展示状态，并安排下一次刷新。
     */
    private void hideBanner() {
        // Preloads the next banner for this placement, clears adShowing so onResume may load
        // again, then queues a refresh.
        if (activity != null && !activity.isDestroyed()) {
            if (bannerAdManager != null && placement != null) {
                bannerAdManager.preloadBanner(activity, placement);
            }

            adShowing = false;
            scheduleBannerRefresh();
        }
    }

    /**
     * 保存已加载完成的 banner 视图，并安排下一次刷新。
     */
    private void setBannerView(BannerAdapter adView) {
        // Follows the same preload, flag and refresh steps as hideBanner, and also keeps the shown
        // view.
        if (activity != null && !activity.isDestroyed()) {
            if (bannerAdManager != null && placement != null) {
                bannerAdManager.preloadBanner(activity, placement);
            }

            adShowing = false;
            scheduleBannerRefresh();
            // The kept view is paused and resumed with the Activity, destroyed by resetBanner, and
            // reported by checkBannerShowing.
            bannerAdView = adView;
        }
    }

    private void preloadRewardedAd(String placement) {
        if (activity != null && !activity.isDestroyed()) {
            // Called from the rewarded listener with the placement from the callback, not one
            // stored here.
            rewardedAdManager.preloadAd(activity, placement);
        }
    }

    public void setUserProperty(String value) {
        if (activity != null && !activity.isDestroyed()) {
            // Stores the value as the experiment bucket in the common preferences.
            commonPreferences.setExpBucket(value);
        }
    }

    public void pauseTimer() {
        // Has no Activity guard, so it also works after release as long as injection has happened.
        if (basePreferences != null) {
            basePreferences.resetAppStartTime();
        }
    }

    public void finishActivity() {
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public void initPerformanceMonitor() {
        if (activity != null && !activity.isDestroyed()) {
            // The monitor and listener are reused when they already exist, so a second call
            // re-registers the same listener and calls start again on the same monitor.
            if (performanceMonitor == null) {
                performanceMonitor = new MemoryMonitor(activity);
            }

            if (performanceListener == null) {
                performanceListener = new PerformanceListener();
            }

            performanceMonitor.setListener(performanceListener);
            performanceMonitor.start();
        }
    }

    public void checkBannerShowing() {
        if (activity != null && !activity.isDestroyed()) {
            // Reports true whenever a view is kept. Only resetBanner sets it back to null, so a
            // refresh that later fails still reports the earlier view.
            dispatchToScript(
                    "onCheckIsShowingBannerAdResult",
                    bannerShowingJson(bannerAdView != null)
            );
        }
    }

    public void fetchElapsedTime() {
        if (activity != null && !activity.isDestroyed()) {
            // elapsedRealtime counts time spent in deep sleep, unlike the uptimeMillis clock used
            // by reportElapsedTime.
            dispatchToScript(
                    "onGetCurrentTimeResult",
                    timeJson(SystemClock.elapsedRealtime())
            );
        }
    }

    public void generateChecksum(String base64Data) {
        if (activity != null && !activity.isDestroyed()) {
            try {
                // The input is NO_WRAP Base64 of a JSON object. It is decoded, parsed, passed to
                // NativeUtils.a with 0, and the returned string is Base64-encoded with NO_WRAP for
                // the result.
                byte[] jsonBytes = Base64.decode(
                        base64Data.getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP
                );
                JSONObject data = new JSONObject(new String(jsonBytes));

                String checksum = NativeUtils.a(data, 0);
                String responseBase64 = Base64.encodeToString(
                        checksum.getBytes(),
                        Base64.NO_WRAP
                );
                dispatchToScript(
                        "onGenerateChecksumDataResult",
                        resultJson(responseBase64)
                );
            } catch (Exception e) {
                Logger.log(e);
                dispatchToScript(
                        "onGenerateChecksumDataResult",
                        resultJson(Base64.encodeToString(
                                new JSONObject().toString().getBytes(),
                                Base64.NO_WRAP
                        ))
                );
            }
        }
    }

    /**
     * Has no Activity guard. It frees the sign-in manager, the unzip task and the monitor, then
     * clears activity, which turns every guarded method, including event dispatch, into a no-op.
     */
    public void release() {
        if (signInManager != null) {
            signInManager.release();
        }

        if (unzipTask != null) {
            unzipTask.cancel();
            unzipTask = null;
        }

        if (performanceMonitor != null) {
            performanceMonitor.stop();
            performanceMonitor = null;
        }

        activity = null;
        bannerContainer = null;
        performanceListener = null;
    }

    public void requestUnzip(
            String filePath,
            String targetDir,
            String extra
    ) {
        if (activity != null && !activity.isDestroyed()) {
            // One task is shared by all calls, and each call's callback echoes its own extra
            // together with the success flag.
            if (unzipTask == null) {
                unzipTask = new UnzipTask();
            }

            unzipTask.unzip(
                    filePath,
                    targetDir,
                    (success) -> sendUnzipResult(extra, success)
            );
        }
    }

    /**
     * Returns the top safe inset of the display cutout in pixels, or -1 when the Activity is gone,
     * the window or decor view is missing, the insets are not available yet, or the screen has no
     * cutout.
     */
    private int safeInsetTop() {
        if (activity != null && !activity.isDestroyed()) {
            View view = activity.getWindow() != null
                    ? activity.getWindow().getDecorView()
                    : null;

            if (view == null) {
                return -1;
            }

            WindowInsetsCompat insets =
                    ViewCompat.getRootWindowInsets(view);

            if (insets == null) {
                return -1;
            }

            DisplayCutoutCompat cutout = insets.getDisplayCutout();

            if (cutout == null) {
                return -1;
            }

            return cutout.getSafeInsetTop();
        }

        return -1;
    }

    /**
     * Events are dropped once the Activity is gone. Exceptions from the bridge are logged rather
     * than thrown, so they do not reach the ad, sign-in or monitor callbacks that call this
     * method.
     */
    private void dispatchToScript(String event, String data) {
        if (activity != null && !activity.isDestroyed()) {
            try {
                JsbBridgeWrapper.getInstance().dispatchEventToScript(event, data);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Each builder below creates a fresh JSONObject and returns its string form. With Android's
     * JSONObject, putting a null value removes the key, so a null extra or message is left out of
     * the payload rather than written as null.
     */
    private String vpnStatusJson(NetworkStatus status) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("is_using_vpn", status.isUsingVpn());
            payload.put("vpn_message", status.getVpnMessage());
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * The account id and token here come from the sign-in callback, not from the stored
     * preferences.
     */
    private String signInSuccessJson(String accountId, String token, String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("account_id", accountId);
            payload.put("token", token);
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Close and cancel send the same payload, holding only the echoed extra.
     */
    private String signInCloseJson(String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String signInCancelJson(String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String messageJson(String message, String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("message", message);
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Combines stored values (token, account id, GAID, API base URL) with live device values.
     * os_version is the integer SDK level, and client and app_id are fixed strings.
     */
    private String headersJson(Context context) {
        JSONObject payload = new JSONObject();

        try {
            payload.put(
                    "token",
                    apiPreferences.getToken()
            );
            payload.put(
                    "account_id",
                    authPreferences.getAccountId()
            );
            payload.put(
                    "device_id",
                    AppUtils.getDeviceId(context)
            );
            payload.put(
                    "device_brand",
                    Build.BRAND
            );
            payload.put(
                    "device_model",
                    Build.MODEL
            );
            payload.put(
                    "app_version_code",
                    AppUtils.getVersionCode(context)
            );
            payload.put(
                    "app_version_name",
                    AppUtils.getVersionName(context)
            );
            payload.put(
                    "os_version",
                    Build.VERSION.SDK_INT
            );
            payload.put(
                    "locale",
                    AppUtils.getLocale()
            );
            payload.put(
                    "client",
                    "android"
            );
            payload.put(
                    "gaid",
                    commonPreferences.getGaid()
            );
            payload.put(
                    "app_id",
                    "game.example.tileworld"
            );
            payload.put(
                    "api_root",
                    apiPreferences.getBaseUrl()
            );
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * The value may be -1, meaning no inset could be read.
     */
    private String safeInsetJson(int safeInset) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("top", safeInset);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Holds the elapsedRealtime value in milliseconds under "result".
     */
    private String timeJson(long currentTime) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("result", currentTime);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Shared by the rewarded load failure and show failure callbacks, so the script cannot tell
     * the two apart from the payload.
     */
    private String rewardedLoadFailureJson(
            String placement,
            String adBaseID,
            String extraInfo) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * The impression, dismiss and click builders for interstitials produce the same three keys,
     * and only the event name they are sent with differs.
     */
    private String interstitialImpressionJson(
            String placement,
            String adBaseID,
            String extraInfo) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String interstitialDismissJson(
            String placement,
            String adBaseID,
            String extraInfo) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String interstitialClickJson(
            String placement,
            String adBaseID,
            String extraInfo) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Rewarded payloads add "platform" to the keys used for interstitials.
     */
    private String rewardedImpressionJson(
            String placement,
            String adBaseID,
            String extraInfo,
            String platform) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
            payload.put("platform", platform);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String rewardedClickJson(
            String placement,
            String adBaseID,
            String extraInfo,
            String platform) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
            payload.put("platform", platform);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * The listener's rewarded flag is written under the key "completed".
     */
    private String rewardedDismissJson(
            String placement,
            String adBaseID,
            String extraInfo,
            String platform,
            boolean rewarded) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("ad_session_id", adBaseID);
            payload.put("extra", extraInfo);
            payload.put("platform", platform);
            payload.put("completed", rewarded);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * The flag is computed by the caller from whether a banner view is kept.
     */
    private String bannerShowingJson(boolean showing) {
        JSONObject payload = new JSONObject();

        try {
            payload.put(
                    "is_showing_banner_ad",
                    showing
            );
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Used for interstitial failures, both from the listener and when show returns false.
     */
    private String placementExtraJson(String placement, String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String extraJson(String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String resultJson(String base64Data) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("result", base64Data);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Carries the unzip success flag under "result" and the caller's extra.
     */
    private String resultExtraJson(boolean success, String extra) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("result", success);
            payload.put("extra", extra);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Puts the integer code under "error_code" and the message text under "extra".
     */
    private String errorJson(int errorCode, String message) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("error_code", errorCode);
            payload.put("extra", message);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Token and account id come from the Visitor, along with the placement passed to
     * createVisitor.
     */
    private String createVisitorSuccessJson(String placement, String accountId, String token) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("account_id", accountId);
            payload.put("token", token);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    private String createVisitorFailureJson(String placement, String error) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("placement", placement);
            payload.put("message", error);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Like every event, this one is dropped if the Activity has been released before the unzip
     * finishes.
     */
    private void sendUnzipResult(String extra, boolean success) {
        dispatchToScript(
                "onUnzipCompleted",
                resultExtraJson(success, extra)
        );
    }

    /**
     * Android's JSONObject.put rejects NaN and infinite doubles with JSONException. In that case
     * the payload keeps only the keys written before the bad value.
     */
    private String performanceJson(
            double totalPss,
            double nativeHeapSize,
            double nativeHeapAllocated,
            double nativeHeapFree) {

        JSONObject payload = new JSONObject();

        try {
            payload.put("total_pss", totalPss);
            payload.put("native_heap_size", nativeHeapSize);
            payload.put("native_heap_allocated", nativeHeapAllocated);
            payload.put("native_heap_free", nativeHeapFree);
        } catch (JSONException e) {
            Logger.log(e);
        }

        return payload.toString();
    }

    /**
     * Each memory sample becomes one onPerformanceUpdate event, and the events stop once release
     * clears the Activity.
     */
    private class PerformanceListener implements MemoryMonitor.MemorySampleListener {

        @Override
        public void onMemorySample(
                double totalPss,
                double nativeHeapSize,
                double nativeHeapAllocated,
                double nativeHeapFree) {

            dispatchToScript(
                    "onPerformanceUpdate",
                    performanceJson(
                            totalPss,
                            nativeHeapSize,
                            nativeHeapAllocated,
                            nativeHeapFree
                    )
            );
        }
    }
}
