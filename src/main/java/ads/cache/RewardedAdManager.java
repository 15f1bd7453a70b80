/*
 * Shows rewarded video ads for named placements and reports each step to an analytics tracker as
 * an "ad_flow" event. The public entry points fetch a placement's config over the network through
 * the task executor, at most once per the config's cache TTL, and store the response in the
 * preferences store. preloadAd then asks the preload queue registry to load an adapter ahead of
 * time. loadAd builds a session, takes a preloaded adapter if one is ready and otherwise loads one
 * through the loader registry, then shows it. Show callbacks are relayed to an EventListener, and
 * a delayed task may mark the reward as earned before the video ends.
 */
package ads.cache;

import ads.core.AdAdapter;
import ads.request.AdRequest;
import app.events.AnalyticsTracker;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import mediation.core.AdapterInitializer;
import models.AdUnit;
import models.PlacementConfig;
import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;
import preferences.AdPreferencesManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The reward flag is one field shared by every placement and session, so two ads shown at once
 * would see each other's reward state.
 */
public class RewardedAdManager {

    /**
     * Callbacks for the caller of loadAd; each one carries the placement, the session id made by
     * loadAd and the extra string passed to it.
     */
    public interface EventListener {

        void onAdImpression(String placement, String sessionId, String extra, String platform);


        void onAdClicked(String placement, String sessionId, String extra, String platform);

        /**
         * isRewarded is true when the ad reported completion or when the delayed reward task ran
         * before the ad was hidden.
         */
        void onAdDismissed(String placement, String sessionId, String extra, String platform, boolean isRewarded);

        void onShowFailed(String placement, String sessionId, String extra);


        /**
         * Called when the placement has no config or no ad units, or when the on-demand loader
         * reports failure.
         */
        void onLoadFailed(String placement, String sessionId, String extra);
    }

    /**
     * Bound to the main looper, so posted retries and the delayed reward task all run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final TaskExecutor taskRunner;

    private final AdPreferencesManager configStore;

    private final AnalyticsTracker eventTracker;
    private final LoaderRegistry loader;


    private final QueueRegistry preloadQueues;
    /**
     * Keyed by placement; holds the SystemClock.uptimeMillis() time of the last successful config
     * fetch, which shouldRequestAd compares against the config's TTL.
     */
    private final Map lastLoadTimes = new HashMap<String, Long>();
    private final WeakHashMap weakCache = new WeakHashMap();
    private EventListener listener;
    private AdRequest currentSession;


    private boolean rewarded;

    /**
     * Both registries get the same main handler and the same weakCache map; preloadQueues loads
     * adapters ahead of time, while loader loads them on demand when the queue is empty.
     */
    public RewardedAdManager(TaskExecutor taskRunner, AdPreferencesManager configStore,AnalyticsTracker eventTracker,AdapterInitializer adInitializer) {
        this.taskRunner = taskRunner;
        this.configStore = configStore;
        this.eventTracker = eventTracker;
        preloadQueues = new QueueRegistry(
                eventTracker, adInitializer, mainHandler,weakCache);
        loader = new LoaderRegistry(
                eventTracker, adInitializer, mainHandler,weakCache);
    }

    /**
     * Needs a stored config with at least one ad unit; it takes a ready adapter from the preload
     * queue, and if the queue is empty it posts an on-demand fetch to the main thread. Unlike
     * loadAndReportFailure, it leaves the session state unchanged when the config is missing.
     */
    private void loadWithCallback(
            WeakReference<Activity> activityRef,
            String placement,
            AdRequest sessionContext,
            RewardedAdManager.EventListener listener,
            String customPayload) {
        PlacementConfig adConfig = configStore.getAdConfig(placement);

        if (adConfig == null || adConfig.getAdUnits().isEmpty()) {
            listener.onLoadFailed(placement, sessionContext.getSessionId(), customPayload);
            return;
        }

        sessionContext.setConfig(adConfig);
        AdAdapter adapter = preloadQueues.take(placement);

        if (adapter == null) {
            trackEmptyCache(placement, sessionContext.getSessionId());
            // Posting instead of calling fetchAd directly defers the on-demand load until the
            // current main-thread work is done.
            mainHandler.post(() -> retryFetchAfterCache(activityRef, placement, sessionContext, listener));
        } else {
            presentAd(activityRef, adapter, sessionContext, listener);
            // The cache hit is logged after presentAd, which may return early without showing if
            // the session has already left LOADING.
            trackCacheAvailable(sessionContext, adapter.getAdConfig(), adapter.getAdInfoIndex());

        }
    }


    /**
     * Runs after a config fetch attempt. On a missing or empty config it moves the session to
     * LOAD_FAILED before notifying the listener, so later checks for LOADING will not try to load
     * it again.
     */
    private void loadAndReportFailure(
            WeakReference<Activity> activityRef,
            String placement,
            AdRequest sessionContext,
            String customPayload,
            RewardedAdManager.EventListener listener) {
        PlacementConfig adConfig = configStore.getAdConfig(placement);

        if (adConfig == null || adConfig.getAdUnits().isEmpty()) {
            sessionContext.setState(AdRequest.PlaybackState.LOAD_FAILED);
            listener.onLoadFailed(placement, sessionContext.getSessionId(), customPayload);
            return;
        }


        sessionContext.setConfig(adConfig);
        AdAdapter readyAdapter = preloadQueues.take(placement);
        if (readyAdapter == null) {
            trackEmptyCache(placement, sessionContext.getSessionId());
            mainHandler.post(() -> retryFetchAfterFailure(activityRef, placement, sessionContext, listener));
        } else {
            presentAd(activityRef, readyAdapter, sessionContext, listener);
            trackCacheAvailable(sessionContext, readyAdapter.getAdConfig(), readyAdapter.getAdInfoIndex());

        }
    }

    /**
     * Returns true when no unit has the platform string "applovin_max"; an empty unit list also
     * gives true, but queuePreload rejects empty lists first.
     */
    private boolean lacksMaxNetwork(PlacementConfig config) {
        for (AdUnit unit : config.getAdUnits()) {
            if ("applovin_max".equals(unit.getPlatform())) {
                return false;
            }
        }
        return true;
    }


    /**
     * A network fetch is needed when no fetch has yet succeeded, when the TTL is zero or negative,
     * or when more than the TTL has passed. Example: TTL 60000 ms, last fetch at uptime 10000, now
     * 50000; 40000 is not greater than 60000, so the stored config is reused.
     */
    private boolean shouldRequestAd(String placement) {
        Long lastLoadTime = (Long) lastLoadTimes.get(placement);

        if (lastLoadTime == null) {
            return true;
        }
        PlacementConfig config = configStore.getAdConfig(placement);
        long minDuration = config == null ? 0 : config.getCacheTtlMillis();

        return minDuration <= 0
                || SystemClock.uptimeMillis() - lastLoadTime > minDuration;
    }

    private void trackClick(AdRequest context, AdUnit adUnit, int adIndex) {
        Map<String, Object> fields = buildParams(context.getPlacement(), context.getSessionId());
        fields.put("flow_step", "click");
        fields.put("platform", adUnit.getPlatform());
        fields.put("unit_id", adUnit.getUnitId());
        fields.put("ad_info_index", adIndex);
        eventTracker.logEvent("ad_flow", fields);
    }

    private void trackEmptyCache(String placement, String sessionId) {
        Map<String, Object> common = buildParams(placement, sessionId);
        common.put("flow_step", "empty_cache");
        eventTracker.logEvent("ad_flow", common);
    }

    private void retryFetchAfterCache(WeakReference<Activity> activityRef, String placement, AdRequest context,
                                      EventListener callback) {
        fetchAd(activityRef, placement, context, callback);
    }

    private void trackImpression(AdRequest context, AdUnit adUnit, int adIndex) {
        Map<String, Object> params = buildParams(context.getPlacement(), context.getSessionId());
        params.put("flow_step", "impression");
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", adIndex);
        eventTracker.logEvent("ad_flow", params);
        // eCPM is the price per thousand impressions, so one impression is worth eCPM / 1000; for
        // example an eCPM of 12.5 logs 0.0125.
        if (adUnit.getEcpm() > 0) {
            double revenue = adUnit.getEcpm() / 1000.0;
            eventTracker.logAdImpression(context.getPlacement(), "rewarded_video_ad",
                    context.getSessionId(), adIndex, adUnit, revenue);
        }
    }

    private void trackConfigRequest(String placement, String sessionId) {
        Map<String, Object> params = buildParams(placement, sessionId);
        params.put("flow_step", "get_ad_config_start");
        eventTracker.logEvent("ad_flow", params);
    }

    private void retryFetchAfterFailure(WeakReference<Activity> activityRef, String placement, AdRequest context,
                                        EventListener callback) {
        fetchAd(activityRef, placement, context, callback);
    }

    private void trackLoadSuccess(AdRequest context, AdUnit adUnit, int adIndex) {
        Map<String, Object> data = buildParams(context.getPlacement(), context.getSessionId());
        data.put("flow_step", "load_success");
        data.put("platform", adUnit.getPlatform());
        data.put("unit_id", adUnit.getUnitId());
        data.put("ad_info_index", adIndex);
        eventTracker.logEvent("ad_flow", data);
    }

    private void trackConfigSuccess(String placement, String sessionId) {
        Map<String, Object> data = buildParams(placement, sessionId);
        data.put("flow_step", "get_ad_config_success");
        eventTracker.logEvent("ad_flow", data);
    }

    private void trackLoadFailure(String placement, String sessionId) {
        Map<String, Object> params = buildParams(placement, sessionId);
        params.put("flow_step", "load_failure");
        eventTracker.logEvent("ad_flow", params);
    }

    private void trackStart(String placement, String sessionId) {
        Map<String, Object> params = buildParams(placement, sessionId);
        params.put("flow_step", "start");
        eventTracker.logEvent("ad_flow", params);
    }

    /**
     * The fetched response string is saved as the placement's config, which
     * configStore.getAdConfig reads back right after.
     */
    private void saveAdSession(String placement, String data) {
        configStore.saveAdConfig(placement, data);
    }

    /**
     * A new mutable map for each event, so the fields one tracker adds never appear in another
     * event; every event carries placement, format and session id.
     */
    private Map buildParams(String placement, String sessionId) {
        Map fields = new HashMap();
        fields.put("placement", placement);
        fields.put("format", "rewarded_video_ad");
        fields.put("ad_session_id", sessionId);
        return fields;
    }

    /**
     * Used as the delayed reward Runnable; onHidden ORs the flag with the ad's own completion
     * result.
     */
    private void markRewarded() {
        rewarded = true;
    }

    private void trackCacheAvailable(AdRequest context, AdUnit adUnit, int adIndex) {
        Map<String, Object> params = buildParams(context.getPlacement(), context.getSessionId());
        params.put("flow_step", "cache_available");
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", adIndex);
        eventTracker.logEvent("ad_flow", params);
    }

    private void trackRevenue(AdRequest context, AdUnit adUnit, int adIndex, double revenue) {
        if (revenue > 0) {
            eventTracker.logAdImpression(context.getPlacement(), "rewarded_video_ad", context.getSessionId(),
                    adIndex, adUnit, revenue);
        }
    }

    private void trackShowFailure(AdRequest context, AdUnit adUnit, int adIndex, String failure) {
        Map<String, Object> params = buildParams(context.getPlacement(), context.getSessionId());
        params.put("flow_step", "show_failure");
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", adIndex);
        params.put("message", failure);
        eventTracker.logEvent("ad_flow", params);
    }

    private void trackDismiss(AdRequest context, AdUnit adUnit, boolean isRewarded, int adIndex) {
        Map<String, Object> params = buildParams(context.getPlacement(), context.getSessionId());
        params.put("flow_step", "dismiss");
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("is_completed", isRewarded);
        params.put("ad_info_index", adIndex);
        eventTracker.logEvent("ad_flow", params);
    }

    /**
     * Does nothing when the config is missing or has no units, or when any unit uses the
     * "applovin_max" platform.
     */
    private void queuePreload(Activity activity, String placement, PlacementConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnits().isEmpty()) {
            return;
        }
        if (!lacksMaxNetwork(adConfig)) {
            return;
        }
        // Queues a load into preloadQueues under a fresh session with empty custom data. A later
        // loadAd can then take a ready adapter instead of loading on demand.
        AdRequest session = new AdRequest(
                UUID.randomUUID().toString(), adConfig, "");
        preloadQueues.requestLoad(activity, placement, session);
    }

    // Общий механизм получения конфигурации по placement и format.
    private void fetchAdConfig(String placement, ConfigCallback callback) {
        // The result arrives through AdFetchTask, which sends the raw response to onConfigReady or
        // the exception message to onConfigFailed.
        taskRunner.execute(new AdFetchTask(callback, placement));
    }

    private void trackConfigFailure(String placement, String sessionId, String message) {
        Map<String, Object> params = buildParams(placement, sessionId);
        params.put("flow_step", "get_ad_config_failure");
        params.put("message", message);
        eventTracker.logEvent("ad_flow", params);
    }

    // Общий сценарий показа рекламы для valid session.
    private void presentAd(WeakReference<Activity> activityRef, AdAdapter loadedAd,
                           AdRequest sessionContext,
                           EventListener callback) {
        // Only a session still in LOADING whose activity is alive is shown; moving it to PLAYING
        // right after keeps the same session from being shown twice.
        if (activityRef.get() == null
                || sessionContext.getState() != AdRequest.PlaybackState.LOADING) {
            return;
        }


        // The reward Runnable exists only when the session sets a positive delay; both onError and
        // onHidden use this same instance to cancel it.
        Runnable rewardCallback = sessionContext.getRewardDelaySeconds() > 0 ? this::markRewarded : null;
        sessionContext.setState(AdRequest.PlaybackState.PLAYING);

        loadedAd.setSession(sessionContext);
        loadedAd.show(activityRef.get(), new AdAdapter.AdAdapterListener() {
            @Override
            public void onError(AdRequest session, AdUnit adUnit, String errorMsg) {
                callback.onShowFailed(
                        session.getPlacement(), session.getSessionId(), session.getExtra());
                trackShowFailure(session, adUnit, loadedAd.getAdInfoIndex(), errorMsg);
                if (rewardCallback != null) {
                    mainHandler.removeCallbacks(rewardCallback);
                }
            }

            @Override
            public void onClicked(AdRequest session, AdUnit adUnit) {
                callback.onAdClicked(session.getPlacement(), session.getSessionId(), session.getExtra(), adUnit.getPlatform());

                trackClick(session, adUnit, loadedAd.getAdInfoIndex());
            }

            @Override
            public void onDisplayed(AdRequest session, AdUnit adUnit) {
                // Clearing the shared flag on display drops any reward left over from an earlier
                // ad before this one's timer starts.
                rewarded = false;

                // Через заданное число секунд показа награда засчитывается и без завершения ролика.
                if (session.getRewardDelaySeconds() > 0 && rewardCallback != null) {
                    // Seconds are turned into milliseconds; for example a delay of 15 schedules
                    // markRewarded after 15000 ms on the main handler.
                    mainHandler.postDelayed(rewardCallback, session.getRewardDelaySeconds() * 1000L);
                }
                callback.onAdImpression(session.getPlacement(), session.getSessionId(), session.getExtra(), adUnit.getPlatform());

                trackImpression(session, adUnit, loadedAd.getAdInfoIndex());

            }

            @Override
            public void onRevenue(AdRequest session, AdUnit adUnit, double revenueUsd) {
                // Revenue from the adapter is logged only when positive, separately from the
                // eCPM-based estimate that trackImpression logs.
                trackRevenue(session, adUnit, loadedAd.getAdInfoIndex(), revenueUsd);
            }

            @Override
            public void onHidden(AdRequest session, AdUnit adUnit, boolean isCompleted) {
                // The listener hears the combined result: reward if the delay timer fired or the
                // ad reported completion.
                callback.onAdDismissed(
                        session.getPlacement(), session.getSessionId(), session.getExtra(), adUnit.getPlatform(), rewarded || isCompleted);
                trackDismiss(session, adUnit, rewarded || isCompleted, loadedAd.getAdInfoIndex());
                // Removing the pending reward task keeps a timer that has not yet fired from
                // setting the flag after the ad is gone.
                if (rewardCallback != null) {
                    mainHandler.removeCallbacks(rewardCallback);
                }
            }
        });
    }


    /**
     * Returns without loading when the activity has already been collected. Both loader callbacks
     * check the activity again, so nothing is shown or reported once the screen is gone.
     */
    private void fetchAd(WeakReference<Activity> activityRef, String placement,

                         AdRequest sessionContext,
                         EventListener callback) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        loader.load(activity, placement, sessionContext, new LoaderRegistry.PlacementListener() {

            @Override
            public void onLoaded(String requestedPlacement, AdRequest sessionContext, AdAdapter loadedAd) {
                if (activityRef.get() != null) {
                    trackLoadSuccess(sessionContext, loadedAd.getAdConfig(), loadedAd.getAdInfoIndex());
                    presentAd(activityRef, loadedAd, sessionContext, callback);
                }
            }

            @Override
            public void onFailed(String requestedPlacement, String requestId) {
                if (activityRef.get() != null) {
                    callback.onLoadFailed(requestedPlacement, requestId,
                            sessionContext.getExtra());
                    trackLoadFailure(requestedPlacement, requestId);
                }
            }
        });
    }

    /**
     * Within the TTL it preloads from the stored config without a network call. Otherwise it
     * fetches first, and even on failure it still preloads from whatever config is already stored.
     */
    public void preloadAd(Activity activity, String placement) {
        if (!shouldRequestAd(placement)) {
            queuePreload(activity, placement, configStore.getAdConfig(placement));
            return;
        }
        fetchAdConfig(placement, new ConfigCallback() {

            @Override
            public void onConfigReady(String sessionId) {
                // The fetched response is stored as this placement's config before queuePreload reads
                // it back. The timestamp is set only on success, so a failed fetch is retried on
                // the next call.
                saveAdSession(placement, sessionId);
                lastLoadTimes.put(placement, SystemClock.uptimeMillis());
                queuePreload(activity, placement, configStore.getAdConfig(placement));

            }

            @Override
            public void onConfigFailed(String error) {
                queuePreload(activity, placement, configStore.getAdConfig(placement));
            }
        });
    }

    // Подготавливает rewarded-показ из кеша либо через отдельную загрузку.

    public void loadAd(Activity activity, String placement, EventListener listener, String
            additionalData) {
        // The session id is made before any config lookup so the start event and every later event
        // share it.
        String sessionId = UUID.randomUUID().toString();
        trackStart(placement, sessionId);

        WeakReference activityRef = new WeakReference(activity);
        // Falls back to a freshly created config when nothing is stored; the null check after it
        // covers the case where create returns null, which ends the call with no listener
        // callback.
        PlacementConfig config = configStore.getAdConfig(placement) != null
                ? configStore.getAdConfig(placement)
                : PlacementConfig.create(placement, "rewarded_video_ad");


        if (config == null) {
            return;
        }
        AdRequest session = new AdRequest(sessionId, config,
                additionalData);
        currentSession = session;
        currentSession.setState(AdRequest.PlaybackState.LOADING);
        this.listener = listener;

        // Within the TTL the stored config is used directly and no config events are logged.
        if (!shouldRequestAd(placement)) {
            loadWithCallback(activityRef, placement, currentSession, listener, additionalData);
            return;
        }
        trackConfigRequest(placement, sessionId);
        fetchAdConfig(placement, new ConfigCallback() {
            // Конфигурация обновлена: сохраняем её и продолжаем загрузку, если сессия ещё ждёт.
            @Override
            public void onConfigReady(String readyId) {
                saveAdSession(placement, readyId);

                trackConfigSuccess(placement, sessionId);
                lastLoadTimes.put(placement, SystemClock.uptimeMillis());
                // Continues the session built by this call, so a newer loadAd keeps its own. A
                // session that has already left LOADING is not loaded twice.
                if (session.getState() == AdRequest.PlaybackState.LOADING) {
                    loadAndReportFailure(activityRef, placement,
                            session, additionalData, listener);
                }
            }

            @Override
            public void onConfigFailed(String errorMessage) {
                // A failed fetch still tries to load with any config stored earlier; with none,
                // loadAndReportFailure marks the session LOAD_FAILED and reports to the listener.
                if (session.getState() == AdRequest.PlaybackState.LOADING) {
                    loadAndReportFailure(activityRef, placement,
                            session, additionalData, listener);
                }
                trackConfigFailure(placement, sessionId, errorMessage);
            }
        });
    }

    /**
     * onConfigReady receives the fetched response body, whatever its parameter is named;
     * onConfigFailed receives the exception message.
     */
    private interface ConfigCallback {
        void onConfigReady(String placement);

        void onConfigFailed(String errorMessage);
    }

    /**
     * Requests the rewarded_video_ad config for one placement through the executor and sends the
     * response or the failure to the ConfigCallback.
     */
    private static class AdFetchTask extends ApiTask<String> {
        private final ConfigCallback callback;
        private final String placement;

        private AdFetchTask(ConfigCallback callback, String placement) {
            super(null);
            this.callback = callback;
            this.placement = placement;
        }

        @Override
        protected String fetch() throws ApiException {
            return getClient().getAdConfig(placement, "rewarded_video_ad");
        }

        @Override
        protected void onResult(String response) {
            deliverResult(response);
        }

        @Override
        protected void onFailure(ApiException exception) {
            callback.onConfigFailed(exception.getMessage());
        }

        /**
         * onResult passes the response through here unchanged, so the callback gets exactly the
         * string the client returned.
         */
        protected void deliverResult(String config) {
            callback.onConfigReady(config);
        }
    }
}
