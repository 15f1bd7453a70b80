/*
 * Runs interstitial ads per placement. preload refreshes the placement's stored config from the
 * server once its cache TTL has lapsed, then asks InterstitialPools to load ads. show takes a
 * ready ad from that placement's pool, plays it and reports show failure, impression, click,
 * revenue and close to the caller's PlaybackListener and to analytics. Only one shown ad is
 * tracked at a time through currentAd, currentLoadedAd, listener and two handler tasks, and each
 * show replaces them. A 5 s timeout reports a failed show without impression, and scheduleClose
 * and cancelClose give vendor hooks a 1 s fallback close.
 */
package app.interstitial;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;

import models.AdUnit;
import models.PlacementConfig;

import ads.result.AdResult;
import ads.result.AdResult.InterstitialListener;

import app.events.AnalyticsTracker;

import preferences.AdPreferencesManager;

import mediation.core.AdapterInitializer;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class InterstitialManager {

    private final TaskExecutor taskExecutor;
    private final AdPreferencesManager placementStore;
    private final AnalyticsTracker analytics;
    private final AdapterInitializer adSource;
    private final Handler handler;
    /**
     * Uptime of the last successful config fetch per placement. It is set only when the fetch
     * succeeds, so a failed fetch is retried on the next preload().
     */
    private final Map<String, Long> lastFetchAt = new HashMap<>();

    /**
     * Parked load results keyed by AdUnit, handed to every pool's loader, so a unit loaded for one
     * placement can be reused by another whose config lists it.
     */
    private final WeakHashMap<AdUnit, AdResult> loadedAds = new WeakHashMap<>();
    /**
     * One pool per placement; preload fills them and show takes from them.
     */
    private final InterstitialPools loaders;

    /**
     * Request of the ad being shown, replaced by each show; its PlaybackState (PLAYING, IDLE,
     * LOAD_FAILED) gates the close and dismiss handling.
     */
    private AdRequest currentAd;
    /**
     * Listener of the latest show that found an ad; closeAd reports to it.
     */
    private PlaybackListener listener;
    /**
     * Pending 5 s show timeout of the latest show.
     */
    private Runnable timeoutTask;
    private AdResult currentLoadedAd;
    /**
     * Latest 1 s close fallback posted by scheduleClose.
     */
    private Runnable closeTask;

    public InterstitialManager(
            TaskExecutor taskExecutor,
            AdPreferencesManager placementStore,
            AnalyticsTracker analytics,
            AdapterInitializer adSource
    ) {
        this.taskExecutor = taskExecutor;
        this.placementStore = placementStore;
        this.analytics = analytics;
        this.adSource = adSource;
        // Main looper, so timeouts and close fallbacks run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // The pools get this manager's handler and loadedAds map, so all loaders share them.
        this.loaders = new InterstitialPools(analytics, adSource, handler, loadedAds);
    }

    private void trackDismiss(AdRequest ad, AdUnit loadedAd, int currentIndex) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "dismiss");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);

        analytics.logEvent("ad_flow", params);
    }

    private void trackStart(String placement, String adSessionId) {
        Map<String, Object> params = baseParams(placement, adSessionId);
        params.put("flow_step", "start");

        analytics.logEvent("ad_flow", params);
    }

    /**
     * True when no fetch has succeeded yet, when the stored config is missing or has no positive
     * TTL, or when the TTL has elapsed. Example: TTL 60000 and a fetch at uptime 100000; at 150000
     * the gap is 50000, so the stored config is reused; at 170000 the gap is 70000, so a new fetch
     * runs.
     */
    private boolean isCooldownOver(String placement) {
        Long lastFetch = lastFetchAt.get(placement);
        if (lastFetch == null) {
            return true;
        }

        PlacementConfig config = placementStore.getAdConfig(placement);
        return config == null
                || config.getCacheTtlMillis() <= 0
                || SystemClock.uptimeMillis() - lastFetch > config.getCacheTtlMillis();
    }

    private void trackDismissMissing(AdRequest ad, AdUnit loadedAd, int currentIndex) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "dismiss_missing");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);

        analytics.logEvent("ad_flow", params);
    }

    private void saveConfig(String placement, String config) {
        placementStore.saveAdConfig(placement, config);
    }

    private void trackImpression(AdRequest ad, AdUnit loadedAd, int currentIndex) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "impression");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);

        analytics.logEvent("ad_flow", params);

        // An eCPM is revenue per thousand impressions, so an eCPM of 2.5 logs 2.5 / 1000 = 0.0025
        // for this impression; zero or negative logs no revenue.
        double cpmValue = loadedAd.getEcpm();
        if (cpmValue > 0) {
            double revenue = cpmValue / 1000.0;
            analytics.logAdImpression(
                    ad.getPlacement(),
                    "interstitial_ad",
                    ad.getSessionId(),
                    currentIndex,
                    loadedAd,
                    revenue
            );
        }
    }

    private Map<String, Object> baseParams(String placement, String adSessionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("placement", placement);
        params.put("format", "interstitial_ad");
        params.put("ad_session_id", adSessionId);

        return params;
    }

    // Dismiss fallback when the ad network does not report the close itself. Only an ad still
    // PLAYING is closed, so a second scheduled close or one after a show failure reports nothing.
    private void closeAd() {
        if (currentAd == null || currentAd.getState() != PlaybackState.PLAYING || currentLoadedAd == null) {
            return;
        }

        PlaybackListener local = listener;
        if (local == null) {
            return;
        }

        // Reports the close to the latest listener, then logs both a dismiss and a dismiss_missing
        // step, the second marking that the close came from this fallback.
        local.onClosed(currentAd.getPlacement(), currentAd.getSessionId(), currentAd.getExtra());
        trackDismiss(currentAd, currentLoadedAd.getAdUnit(), currentLoadedAd.getAdInfoIndex());

        // Setting IDLE makes a later onDismissed for this ad return early, so the close is
        // reported once.
        currentAd.setState(PlaybackState.IDLE);
        trackDismissMissing(currentAd, currentLoadedAd.getAdUnit(), currentLoadedAd.getAdInfoIndex());
    }

    /**
     * Runs 5 s after show if neither an impression nor a show failure cancelled it. It leaves
     * the playback state as it is.
     */
    private void failShow(PlaybackListener local, String placement, String adSessionId, String adRequestId) {
        if (currentAd == null || currentLoadedAd == null) {
            return;
        }

        // The listener is the one captured by that show call, while currentAd and currentLoadedAd
        // are read when the task runs.
        local.onShowFailed(placement, adSessionId, adRequestId);
        trackShowFailure(currentAd, currentLoadedAd.getAdUnit(), currentLoadedAd.getAdInfoIndex(), "Ad not played");
    }

    private void trackCacheAvailable(AdRequest ad, AdUnit loadedAd, int currentIndex) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "cache_available");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);

        analytics.logEvent("ad_flow", params);
    }

    /**
     * Logs only positive revenue reported through the ad's onRevenuePaid callback.
     */
    private void trackRevenue(AdRequest ad, AdUnit loadedAd, int currentIndex, double revenue) {
        if (revenue > 0) {
            analytics.logAdImpression(
                    ad.getPlacement(),
                    "interstitial_ad",
                    ad.getSessionId(),
                    currentIndex,
                    loadedAd,
                    revenue
            );
        }
    }

    private void trackShowFailure(AdRequest ad, AdUnit loadedAd, int currentIndex, String message) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "show_failure");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);
        params.put("message", message);

        analytics.logEvent("ad_flow", params);
    }

    /**
     * Nothing is loaded when the stored config is missing or lists no ad units.
     */
    private void requestLoad(Activity activity, String placement, PlacementConfig config) {
        if (config == null || config.getAdUnits().isEmpty()) {
            return;
        }

        // Arguments are session id, config and ad request id, as in show. A preload carries a
        // fresh session id and an empty ad request id.
        AdRequest request = new AdRequest(
                UUID.randomUUID().toString(),
                config,
                ""
        );

        loaders.load(activity, placement, request);
    }

    /**
     * The fetch runs as a FetchTask on taskExecutor, and its outcome comes back through callback.
     */
    private void fetchPlacement(String placement, FetchCallback callback) {
        taskExecutor.execute(new FetchTask(callback, placement));
    }

    private void trackClick(AdRequest ad, AdUnit loadedAd, int currentIndex) {
        Map<String, Object> params = baseParams(ad.getPlacement(), ad.getSessionId());
        params.put("flow_step", "click");
        params.put("platform", loadedAd.getPlatform());
        params.put("unit_id", loadedAd.getUnitId());
        params.put("ad_info_index", currentIndex);

        analytics.logEvent("ad_flow", params);
    }

    private void trackEmptyCache(String placement, String adSessionId) {
        Map<String, Object> params = baseParams(placement, adSessionId);
        params.put("flow_step", "empty_cache");

        analytics.logEvent("ad_flow", params);
    }

    /**
     * Fetches only when isCooldownOver allows it. Whether the fetch succeeds or fails, the load
     * uses whatever config the store holds afterwards, so a failed fetch still loads with the
     * previously saved config.
     */
    public void preload(Activity activity, String placement) {

        if (isCooldownOver(placement)) {
            fetchPlacement(placement, new FetchCallback() {
                @Override
                public void onSuccess(String message) {
                    // Saved before loading, so requestLoad reads the fresh config back from the
                    // store.
                    saveConfig(placement, message);
                    lastFetchAt.put(placement, SystemClock.uptimeMillis());
                    requestLoad(activity, placement, placementStore.getAdConfig(placement));
                }

                @Override
                public void onFailure(String message) {
                    requestLoad(activity, placement, placementStore.getAdConfig(placement));
                }
            });
        } else {
            // Still within the TTL: loads with the stored config without fetching.
            requestLoad(activity, placement, placementStore.getAdConfig(placement));
        }
    }

    /**
     * Only for the vendor's class while an ad is PLAYING. closeAd runs after 1 s unless
     * cancelClose or onDismissed removes it first.
     */
    public void scheduleClose(String vendorClass) {
        if (adSource.isVendorClass(vendorClass)) {
            if (currentAd != null && currentAd.getState() == PlaybackState.PLAYING) {
                closeTask = () -> closeAd();
                // Each call replaces closeTask, so cancelClose and onDismissed can only remove the
                // newest one; an earlier posted task still runs and relies on closeAd's guards.
                handler.postDelayed(closeTask, 1000);
            }
        }
    }

    /**
     * Returns false when the placement has no config or units (currentAd unchanged) or when no
     * ready ad is available (currentAd set to LOAD_FAILED); true once the ad's show has been
     * called. A start event with a fresh session id is logged on every call.
     */
    public boolean show(
            Activity activity,
            String placement,
            String adRequestId,
            PlaybackListener listener
    ) {

        String adSessionId = UUID.randomUUID().toString();
        trackStart(placement, adSessionId);

        PlacementConfig config = placementStore.getAdConfig(placement);
        if (config == null || config.getAdUnits().isEmpty()) {
            return false;
        }

        currentAd = new AdRequest(
                adSessionId,
                config,
                adRequestId
        );

        // takeReady discards a polled result that is no longer ready, so this can be null even
        // when the pool held an ad.
        currentLoadedAd = loaders.takeReady(placement);

        if (currentLoadedAd == null) {
            trackEmptyCache(placement, adSessionId);
            currentAd.setState(PlaybackState.LOAD_FAILED);
            return false;
        }

        // Set only when an ad is found, so closeAd always reports to the caller whose ad is
        // playing.
        this.listener = listener;
        currentAd.setState(PlaybackState.PLAYING);
        currentLoadedAd.setRequest(currentAd);
        trackCacheAvailable(currentAd, currentLoadedAd.getAdUnit(), currentLoadedAd.getAdInfoIndex());

        // Removes the previous show's timeout and close fallback so neither can fire against this
        // ad.
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        if (closeTask != null) handler.removeCallbacks(closeTask);

        timeoutTask = () -> failShow(listener, placement, adSessionId, adRequestId);
        handler.postDelayed(timeoutTask, 5000);

        // Inside these callbacks listener is the show parameter, not the field, so each show's
        // events reach that show's caller; currentAd and currentLoadedAd are read from the fields
        // when the event arrives.
        currentLoadedAd.show(activity, new InterstitialListener() {
            @Override
            public void onShowFailed(AdRequest request, AdUnit ad, String errorMessage) {
                if (currentAd == null || currentLoadedAd == null) {
                    return;
                }

                // Reads the field, so this removes the timeout of the most recent show call.
                handler.removeCallbacks(timeoutTask);

                listener.onShowFailed(request.getPlacement(), request.getSessionId(), request.getExtra());
                trackShowFailure(request, ad, currentLoadedAd.getAdInfoIndex(), errorMessage);

                currentAd.setState(PlaybackState.IDLE);
            }

            @Override
            public void onClick(AdRequest request, AdUnit ad) {
                if (currentLoadedAd == null) {
                    return;
                }

                listener.onClick(request.getPlacement(), request.getSessionId(), request.getExtra());
                trackClick(request, ad, currentLoadedAd.getAdInfoIndex());
            }

            @Override
            public void onImpression(AdRequest request, AdUnit ad) {
                if (currentLoadedAd == null) {
                    return;
                }

                // An impression means the ad played, so the pending timeout must not report a show
                // failure.
                handler.removeCallbacks(timeoutTask);

                listener.onImpression(request.getPlacement(), request.getSessionId(), request.getExtra());
                trackImpression(request, ad, currentLoadedAd.getAdInfoIndex());
            }

            @Override
            public void onRevenuePaid(AdRequest request, AdUnit ad, double revenue) {
                if (currentLoadedAd == null) {
                    return;
                }

                trackRevenue(request, ad, currentLoadedAd.getAdInfoIndex(), revenue);
            }

            @Override
            public void onDismissed(AdRequest request, AdUnit ad) {
                // Same guard as closeAd, so whichever of the two runs first reports the close.
                if (currentAd == null || currentAd.getState() != PlaybackState.PLAYING || currentLoadedAd == null) {
                    return;
                }

                listener.onClosed(currentAd.getPlacement(), currentAd.getSessionId(), currentAd.getExtra());
                trackDismiss(currentAd, currentLoadedAd.getAdUnit(), currentLoadedAd.getAdInfoIndex());

                currentAd.setState(PlaybackState.IDLE);
                // The network reported the dismiss itself, so the 1 s fallback close is no longer
                // needed.
                handler.removeCallbacks(closeTask);
            }
        });

        return true;
    }

    /**
     * Removes the pending show timeout and a scheduled closeTask while an ad is PLAYING.
     */
    public void cancelClose(String vendorClass) {
        if (adSource.isVendorClass(vendorClass)) {
            if (currentAd != null && currentAd.getState() == PlaybackState.PLAYING) {
                if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
                if (closeTask != null) handler.removeCallbacks(closeTask);
            }
        }
    }

    /**
     * onSuccess receives the raw config string from the server, onFailure the exception's message.
     */
    private interface FetchCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }

    public interface PlaybackListener {
        void onShowFailed(String placement, String adSessionId, String adRequestId);

        void onImpression(String placement, String adSessionId, String adRequestId);

        void onClick(String placement, String adSessionId, String adRequestId);

        void onClosed(String placement, String adSessionId, String adRequestId);
    }

    /**
     * Fetches a placement's interstitial config through the ApiTask client; fetch's return value
     * reaches onResult as an Object and is cast to String before it goes to the callback.
     */
    private static class FetchTask extends ApiTask {
        private final FetchCallback callback;
        private final String placement;

        private FetchTask(
                FetchCallback callback,
                String placement
        ) {
            super(null);
            this.callback = callback;
            this.placement = placement;
        }

        @Override
        protected String fetch() throws ApiException {
            // Asks for this placement with the fixed "interstitial_ad" format.
            return getClient().getAdConfig(placement, "interstitial_ad");
        }

        @Override
        protected void onResult(Object data) {
            deliverResult((String) data);
        }

        protected void deliverResult(String message) {
            callback.onSuccess(message);
        }

        @Override
        protected void onFailure(ApiException e) {
            callback.onFailure(e.getMessage());
        }
    }
}
