/*
 * Drives banner display for placements on the main thread. loadBanner creates a request with a
 * fresh session id and marks it LOADING. When the placement's cache window allows, it first
 * fetches the placement config from the server and stores it; otherwise it uses the stored config
 * directly. A ready ad taken from the preload pools is shown at once; if there is none, a fresh
 * load is posted through PlacementLoader. Only the latest request is current: destroyBanner sets
 * it to IDLE and clears the container, and every delivery path drops results for a request that is
 * not LOADING. showLoadedBanner moves a LOADING request to PLAYING, shows the adapter, and reports
 * revenue, clicks and show failures.
 */
package app.ads.loading;

import models.AdUnit;
import models.PlacementConfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import preferences.AdPreferencesManager;

import app.events.AnalyticsTracker;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;

import R.BannerAdapter;

import mediation.core.AdapterInitializer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BannerAdManager {

    /** Used for lifecycle */
    private WeakReference<FrameLayout> containerRef;
    /**
     * Holds the request from the latest loadBanner call. The config-fetch callbacks compare
     * against it by identity, so a fetch started by an earlier call stops there.
     */
    private AdRequest currentRequest;
    /**
     * Uses the main looper and is shared with the pools and the loader, so posted loads and load
     * timeouts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One cache of loaded but undelivered banners, keyed by ad unit and shared by the pools and
     * the placement loader. An ad parked by one path can therefore be reused by the other. Weak
     * keys let an entry disappear once its AdUnit is no longer referenced elsewhere.
     */
    private final WeakHashMap<AdUnit, BannerAdapter> adCache = new WeakHashMap<>();

    private final AdPreferencesManager adPreferences;

    /**
     * Maps each placement to the uptimeMillis of its last successful config fetch. uptimeMillis
     * pauses during deep sleep, so the cache window counts only awake time.
     */
    private final Map<String, Long> lastLoadTimes = new HashMap<>();
    private final TaskExecutor taskExecutor;
    private final AnalyticsTracker eventTracker;

    private final PlacementAdPools adPools;
    private final PlacementLoader placementLoader;

    public BannerAdManager(TaskExecutor taskExecutor, AdPreferencesManager adPreferences,
            AnalyticsTracker eventTracker, AdapterInitializer adFactory) {
        this.taskExecutor = taskExecutor;
        this.adPreferences = adPreferences;
        this.eventTracker = eventTracker;
        this.adPools = new PlacementAdPools(adFactory, handler, adCache);
        this.placementLoader = new PlacementLoader(adFactory, handler, adCache);
    }

    private void reportRevenue(AdRequest config, AdUnit unit, int state, double revenue) {
        // A revenue of zero or less logs no impression at all.
        if (revenue > 0) {
            eventTracker.logAdImpression(config.getPlacement(), "banner_ad", config.getSessionId(), state, unit,
                    revenue);
        }
    }

    /**
     * state is the adapter's ad info index, the slot position it loaded from, which is logged as
     * ad_info_index.
     */
    private void reportShowFailure(AdRequest config, AdUnit unit, int state, String message) {
        Map<String, Object> params = buildEventParams(config.getPlacement(), config.getSessionId());
        params.put("flow_step", "show_failure");
        params.put("platform", unit.getPlatform());
        params.put("unit_id", unit.getUnitId());
        params.put("ad_info_index", state);
        params.put("message", message);
        eventTracker.logEvent("ad_flow", params);
    }

    /**
     * Setting the request to IDLE makes showLoadedBanner, AdLoadDispatcher and the fetch callbacks
     * ignore any results still arriving for it. Views are removed only if the container is still
     * reachable.
     */
    public void destroyBanner() {
        if (currentRequest != null)
            currentRequest.setState(PlaybackState.IDLE);
        if (containerRef != null && containerRef.get() != null) {
            containerRef.get().removeAllViews();
        }
    }

    private Map<String, Object> buildEventParams(String placement, String sessionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("placement", placement);
        params.put("format", "banner_ad");
        params.put("ad_session_id", sessionId);
        return params;
    }

    /**
     * Returns true when the placement has never been fetched, when it has no stored config, when
     * its TTL is zero or less, or when more than TTL milliseconds have passed. Example: TTL 60000
     * and last fetch at 100000; at 150000 the elapsed time is 50000, giving false; at 170000 it is
     * 70000, giving true.
     */
    private boolean isRefreshAllowed(String placement) {
        Long lastLoad = lastLoadTimes.get(placement);
        if (lastLoad == null)
            return true;
        PlacementConfig config = adPreferences.getAdConfig(placement);
        return config == null || config.getCacheTtlMillis() <= 0
                || SystemClock.uptimeMillis() - lastLoad > config.getCacheTtlMillis();
    }

    /**
     * The result comes back through ConfigFetchTask, which calls onSuccess with the raw response
     * or onFailure with the exception message.
     */
    private void fetchConfig(String placement, ConfigCallback callback) {
        taskExecutor.execute(new ConfigFetchTask(callback, placement));
    }

    private void saveConfig(String placement, String config) {
        adPreferences.saveAdConfig(placement, config);
    }

    /**
     * If the activity is gone, either before loading or when a result arrives, nothing happens and
     * the listener is never called.
     */
    private void loadPlacement(WeakReference<Activity> activityRef, FrameLayout container, String placement,
            AdRequest config, BannerEventListener listener) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        placementLoader.loadPlacement(activity, placement, config, new PlacementLoader.PlacementCallback() {
            @Override
            public void onReady(String placement, AdRequest config, BannerAdapter ad) {
                if (activityRef.get() == null)
                    return;
                showLoadedBanner(activityRef, container, ad, config, listener);
            }

            @Override
            public void onFailed(String placement, String sessionId) {
                if (activityRef.get() == null)
                    return;
                // The session id comes from the loader, while extra is read from this call's
                // request.
                listener.onBannerLoadFailed(placement, sessionId, config.getExtra());
            }
        });
    }

    /**
     * Used while the stored config is still fresh. If the config is missing or has no units, this
     * reports failure but leaves the request in LOADING, unlike loadWithFailure.
     */
    private void loadCachedOrFetch(WeakReference<Activity> activityRef, FrameLayout container, String placement,
            AdRequest config, BannerEventListener listener, String extra) {
        PlacementConfig configData = adPreferences.getAdConfig(placement);
        if (configData == null || configData.getAdUnits().isEmpty()) {
            listener.onBannerLoadFailed(placement, config.getSessionId(), extra);
            return;
        }
        config.setConfig(configData);

        BannerAdapter cached = adPools.pollAdForPlacement(placement);
        // Polling removes the ad from its pool even if it ends up not shown.
        if (cached != null && cached.isReady()) {
            showLoadedBanner(activityRef, container, cached, config, listener);
        } else {
            // Posting runs the load on a later main-loop turn instead of inside this call.
            handler.post(() -> retryLoadPlacement(activityRef, container, placement, config, listener));
        }
    }

    /**
     * Continues after a config fetch whatever its outcome, so a failed fetch still falls back on
     * any config stored earlier.
     */
    private void loadWithFailure(WeakReference<Activity> activityRef, FrameLayout container, String placement,
            AdRequest config, String extra, BannerEventListener listener) {
        PlacementConfig configData = adPreferences.getAdConfig(placement);
        if (configData == null || configData.getAdUnits().isEmpty()) {
            // Marking the request LOAD_FAILED makes any later delivery for it be rejected.
            config.setState(PlaybackState.LOAD_FAILED);
            listener.onBannerLoadFailed(placement, config.getSessionId(), extra);
            return;
        }
        // After a successful fetch, saveConfig has just replaced the stored config, so the request
        // now picks up the new unit list.
        config.setConfig(configData);

        BannerAdapter cached = adPools.pollAdForPlacement(placement);
        if (cached != null && cached.isReady()) {
            showLoadedBanner(activityRef, container, cached, config, listener);
        } else {
            handler.post(() -> retryLoadBanner(activityRef, container, placement, config, listener));
        }
    }

    /**
     * Has the same body as retryLoadBanner; both only delegate to loadPlacement.
     */
    private void retryLoadPlacement(WeakReference<Activity> activityRef, FrameLayout container, String placement,
            AdRequest config, BannerEventListener listener) {
        loadPlacement(activityRef, container, placement, config, listener);
    }

    /**
     * Each call starts a new session and replaces both the current request and the container
     * reference.
     */
    public void loadBanner(Activity activity, FrameLayout container, String placement,
            BannerEventListener listener, String extra) {
        String id = UUID.randomUUID().toString();
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        PlacementConfig configData;
        // Uses the stored config if there is one. Otherwise it builds a default from the placement
        // and the banner_ad format, so a first load still has a request to fetch for.
        if (adPreferences.getAdConfig(placement) != null) {
            configData = adPreferences.getAdConfig(placement);
        } else {
            configData = PlacementConfig.create(placement, "banner_ad");
        }
        // Only a null from PlacementConfig.create reaches this return, and the listener is not
        // called.
        if (configData == null)
            return;
        AdRequest config = new AdRequest(id, configData, extra);
        currentRequest = config;
        // LOADING must be set before any callback can run, because each later step checks for it.
        currentRequest.setState(PlaybackState.LOADING);

        // Fresh path: fetch, then continue in loadWithFailure from either outcome. Within the
        // cache window, the stored config is used without a fetch.
        if (isRefreshAllowed(placement)) {
            // refresh the placement config before loading
            fetchConfig(placement, new ConfigCallback() {
                @Override
                public void onSuccess(String response) {
                    saveConfig(placement, response);
                    // Only a successful fetch restarts the cache window. A failed fetch leaves it
                    // unchanged, so the next call tries to fetch again.
                    lastLoadTimes.put(placement, SystemClock.uptimeMillis());
                    // Only this call's request is continued, and only while it is still the
                    // current one. A newer loadBanner call's fetch continues that call's request.
                    if (currentRequest != config
                            || currentRequest.getState() != PlaybackState.LOADING)
                        return;
                    loadWithFailure(activityRef, container, placement, config, extra, listener);
                }

                @Override
                public void onFailure(String error) {
                    if (currentRequest != config
                            || currentRequest.getState() != PlaybackState.LOADING)
                        return;
                    loadWithFailure(activityRef, container, placement, config, extra, listener);
                }
            });
        } else {
            // Here currentRequest is the same object as config.
            loadCachedOrFetch(activityRef, container, placement, currentRequest, listener, extra);
        }
    }

    private void retryLoadBanner(WeakReference<Activity> activityRef, FrameLayout container, String placement,
            AdRequest config, BannerEventListener listener) {
        loadPlacement(activityRef, container, placement, config, listener);
    }

    /**
     * Preloads a banner for the placement.
     */
    public void preloadBanner(Activity activity, String placement) {
        // Uses the same refresh rule as loadBanner, but results go to the pool and are not shown.
        // The callbacks hold the activity directly rather than through a WeakReference.
        if (isRefreshAllowed(placement)) {
            fetchConfig(placement, new ConfigCallback() {
                @Override
                public void onSuccess(String config) {
                    saveConfig(placement, config);
                    lastLoadTimes.put(placement, SystemClock.uptimeMillis());
                    preloadPlacement(activity, placement, adPreferences.getAdConfig(placement));
                }

                @Override
                public void onFailure(String error) {
                    // A failed fetch still preloads from whatever config was stored earlier.
                    preloadPlacement(activity, placement, adPreferences.getAdConfig(placement));
                }
            });
        } else {
            preloadPlacement(activity, placement, adPreferences.getAdConfig(placement));
        }
    }

    /**
     * Each preload gets its own session id and an empty extra. PlacementAdPools skips it while
     * that placement's pool has a load running or an ad waiting.
     */
    private void preloadPlacement(Activity activity, String placement, PlacementConfig configData) {
        if (configData == null || configData.getAdUnits().isEmpty())
            return;

        String id = UUID.randomUUID().toString();
        AdRequest config = new AdRequest(id, configData, "");
        adPools.loadForPlacement(activity, placement, config);
    }

    private void showLoadedBanner(WeakReference<Activity> activityRef, FrameLayout container,
            BannerAdapter adapter, AdRequest config, BannerEventListener listener) {
        if (activityRef.get() == null)
            return;
        // A request that is already shown, failed or destroyed is not LOADING, so the ad is left
        // unshown.
        if (config.getState() != PlaybackState.LOADING)
            return;
        // PLAYING is set before show, so a second delivery for the same request is rejected.
        config.setState(PlaybackState.PLAYING);
        adapter.setSession(config);
        adapter.show(activityRef.get(), container, new BannerAdapter.BannerAdListener() {
            @Override
            public void onRevenue(AdRequest config, AdUnit unit, double revenueUSD) {
                reportRevenue(config, unit, adapter.getAdInfoIndex(), revenueUSD);
            }

            @Override
            public void onDisplayed(AdRequest config, AdUnit unit) {
                // Estimates the revenue of one impression from eCPM, which is per thousand
                // impressions: an eCPM of 2.5 gives 0.0025 USD. A unit with an eCPM of 0 logs
                // nothing here.
                if (unit.getEcpm() > 0) {
                    double revenueUSD = unit.getEcpm() / 1000.0;
                    reportRevenue(config, unit, adapter.getAdInfoIndex(), revenueUSD);
                }
            }

            @Override
            public void onClicked(AdRequest config, AdUnit unit) {
                listener.onBannerClicked(config.getPlacement(), config.getSessionId(), config.getExtra(),
                        unit.getPlatform());
            }

            @Override
            public void onError(AdRequest config, AdUnit unit, String message) {
                reportShowFailure(config, unit, adapter.getAdInfoIndex(), message);
            }
        });

        // Reported as soon as show returns, separately from the display callbacks. The platform
        // comes from the adapter's own unit.
        listener.onBannerShown(adapter, config.getPlacement(), config.getSessionId(), config.getExtra(),
                adapter.getAdConfig().getPlatform());
    }

    /**
     * 广告加载回调接口
     */
    public interface BannerEventListener {
        /**
         * Ad displayed
         */
        void onBannerShown(BannerAdapter ad, String placement, String sessionId, String extra, String platform);

        /**
         * User clicked on the ad
         */
        void onBannerClicked(String placement, String sessionId, String extra, String platform);

        /**
         * Failed to load, possibly due to loading error
         */
        void onBannerLoadFailed(String placement, String sessionId, String extra);

    }

    private interface ConfigCallback {
        /**
         * Receives the raw response string, which saveConfig stores as it is.
         */
        void onSuccess(String config);

        void onFailure(String error);
    }

    /**
     * 异步获取广告配置的内部任务
     */
    private static class ConfigFetchTask extends ApiTask {
        private final ConfigCallback callback;
        private final String placement;

        private ConfigFetchTask(ConfigCallback callback, String placement) {
            super(null);
            this.callback = callback;
            this.placement = placement;
        }

        @Override
        protected void onResult(Object result) {
            // fetch returns a String, so this cast matches the task's own result.
            onSuccess((String) result);
        }

        @Override
        protected String fetch() throws ApiException {
            // Asks for this placement's config with the banner_ad format, the same format name
            // used in the event parameters.
            return getClient().getAdConfig(placement, "banner_ad");
        }

        @Override
        protected void onFailure(ApiException e) {
            callback.onFailure(e.getMessage());
        }

        protected void onSuccess(String result) {
            callback.onSuccess(result);
        }
    }
}
