/*
 * Loads one interstitial for a request by starting a load for each ad unit in the request's list
 * that has no ready parked result, then settling on a winner by list order. A slot's result is
 * delivered only when no earlier slot is still loading, and results that cannot be delivered yet
 * are parked in loadedAds. load drives the flow; each adapter listener or timeout calls
 * succeedLoad or failLoad, which use canLoadAt, findLoadedAd and noneLoading over the per-request
 * AdSlotStates to choose between onLoaded, onFailed and waiting. pendingLoads tells listeners
 * whether their load still counts.
 */
package app.interstitial;

import ads.request.AdRequest;
import ads.request.AdSlotStates;
import ads.request.AdSlotStates.SlotState;

import models.AdUnit;

import ads.result.AdResult;

import ads.loader.AdLoader;

import app.events.AnalyticsTracker;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class InterstitialLoader {

    private final AnalyticsTracker eventTracker;
    private final AdapterInitializer adSource;
    private final Handler handler;
    /**
     * Passed in by the owner; holds results that finished but were not delivered, keyed by AdUnit,
     * and load reuses a ready entry instead of loading that unit again.
     */
    private final WeakHashMap<AdUnit, AdResult> loadedAds;
    /**
     * Live loads by request id; an id is removed when its load succeeds, errors or times out, so
     * the listeners check it to tell whether their outcome still counts.
     */
    private final WeakHashMap<String, AdLoader> pendingLoads = new WeakHashMap<>();

    public InterstitialLoader(
            AnalyticsTracker eventTracker,
            AdapterInitializer adSource,
            Handler handler,
            WeakHashMap<AdUnit, AdResult> loadedAds
    ) {
        this.eventTracker = eventTracker;
        this.adSource = adSource;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    private void trackLoadStart(AdRequest request, AdUnit ad, int adIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_load_start");
        params.put("placement", request.getPlacement());
        params.put("format", request.getFormat());
        params.put("platform", ad.getPlatform());
        params.put("unit_id", ad.getUnitId());
        params.put("ad_info_index", adIndex);

        eventTracker.logEvent("ad_event", params);
    }

    /**
     * Marks the slot failed and, if the request is unresolved, either hands over the parked
     * success that is now first in line or, once no slot is loading, reports overall failure.
     * Example: slot 1 succeeded and was parked while slot 0 was loading; when slot 0 fails,
     * canLoadAt(0) is true, findLoadedAd skips failed slot 0 and returns slot 1's parked result,
     * which is delivered.
     */
    private void failLoad(AdSlotStates slots, AdRequest request, int currentIndex, LoadCallback callback) {
        slots.setSlot(currentIndex, SlotState.LOAD_FAILURE);

        // A request already resolved needs no further decision, but the slot state above is still
        // recorded.
        if (slots.getOverallState() != SlotState.LOADING) {
            return;
        }
        if (canLoadAt(slots, currentIndex)) {
            AdResult nextAd = findLoadedAd(slots);
            if (nextAd != null) {
                // Removed before delivery so the same result is not also served as a cached hit by
                // a later load.
                loadedAds.remove(nextAd.getAdUnit());
                slots.setOverallState(SlotState.LOAD_SUCCESS);
                callback.onLoaded(request, nextAd.getAdUnit(), nextAd);
                return;
            }
        }

        // Also reached while earlier slots are still loading; then nothing is reported and the
        // remaining listeners or timeouts decide.
        if (noneLoading(slots)) {
            slots.setOverallState(SlotState.LOAD_FAILURE);
            callback.onFailed(request);
        }
    }

    private void trackLoadFailure(AdRequest request, AdUnit ad, String message, int adIndex, long durationMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_load_failure");
        params.put("message", message);
        params.put("placement", request.getPlacement());
        params.put("format", request.getFormat());
        params.put("platform", ad.getPlatform());
        params.put("unit_id", ad.getUnitId());
        params.put("ad_info_index", adIndex);
        params.put("duration_in_millis", durationMs);

        eventTracker.logEvent("ad_event", params);
    }

    private void trackLoadSuccess(AdRequest request, AdUnit ad, int adIndex, long durationMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_load_success");
        params.put("placement", request.getPlacement());
        params.put("format", request.getFormat());
        params.put("platform", ad.getPlatform());
        params.put("unit_id", ad.getUnitId());
        params.put("ad_info_index", adIndex);
        params.put("duration_in_millis", durationMs);

        eventTracker.logEvent("ad_event", params);
    }

    // First loaded ad in slot order; null while an earlier slot is still loading.
    private AdResult findLoadedAd(AdSlotStates slots) {
        for (int i = 0; i < slots.getUnits().size(); i++) {
            SlotState status = slots.getSlot(i);
            AdUnit candidate = slots.getUnits().get(i);

            if (status == SlotState.LOADING) return null;
            // The result is read back from loadedAds, where succeedLoad parked it; if that entry
            // is gone this yields null.
            if (status == SlotState.LOAD_SUCCESS) return loadedAds.get(candidate);
        }
        return null;
    }

    private void trackLoadTimeout(AdRequest request, AdUnit ad, int adIndex, long durationMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_load_timeout");
        params.put("placement", request.getPlacement());
        params.put("format", request.getFormat());
        params.put("platform", ad.getPlatform());
        params.put("unit_id", ad.getUnitId());
        params.put("ad_info_index", adIndex);
        params.put("duration_in_millis", durationMs);

        eventTracker.logEvent("ad_event", params);
    }

    /**
     * True once every slot has settled; failLoad reports overall failure only after the last
     * outstanding load has settled.
     */
    private boolean noneLoading(AdSlotStates slots) {
        for (int i = 0; i < slots.getUnits().size(); i++) {
            if (slots.getSlot(i) == SlotState.LOADING) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posted by load with that slot's captured values; runs on the handler after the request's
     * load timeout and treats the slot as failed through abortLoad.
     */
    private void onTimeout(
            AdSlotStates slots,
            AdRequest request,
            String requestId,
            long loadStartTime,
            int currentIndex,
            AdUnit ad,
            LoadCallback callback
    ) {
        abortLoad(slots, request, requestId, loadStartTime, currentIndex, ad, callback);
    }

    /**
     * Delivers the result only if the request is unresolved and no earlier slot is still loading;
     * otherwise parks it in loadedAds. Example: slot 2 succeeds while slot 0 loads, so it is
     * parked; if slot 0 then succeeds it is delivered directly and slot 2's result stays parked
     * for a later load.
     */
    private void succeedLoad(
            AdSlotStates slots,
            AdRequest request,
            int currentIndex,
            AdUnit ad,
            AdResult result,
            LoadCallback callback
    ) {
        slots.setSlot(currentIndex, SlotState.LOAD_SUCCESS);

        // Request already resolved: the result is kept for a future load instead of being dropped.
        if (slots.getOverallState() != SlotState.LOADING) {
            loadedAds.put(ad, result);
            return;
        }
        if (canLoadAt(slots, currentIndex)) {
            slots.setOverallState(SlotState.LOAD_SUCCESS);
            callback.onLoaded(request, ad, result);
            return;
        }
        loadedAds.put(ad, result);
    }

    /**
     * Settles the slot as failed before removing its request id, so a late onSuccess from the
     * adapter finds no id and only parks its result, and a late onError is ignored.
     */
    private void abortLoad(
            AdSlotStates slots,
            AdRequest request,
            String requestId,
            long loadStartTime,
            int currentIndex,
            AdUnit ad,
            LoadCallback callback
    ) {
        failLoad(slots, request, currentIndex, callback);
        pendingLoads.remove(requestId);

        long durationMs = SystemClock.uptimeMillis() - loadStartTime;
        trackLoadTimeout(request, ad, currentIndex, durationMs);
    }

    // True when no earlier slot is still loading.
    private boolean canLoadAt(AdSlotStates slots, int index) {
        if (index == 0) {
            return true;
        }

        for (int i = 0; i < index; i++) {
            if (slots.getSlot(i) == SlotState.LOADING) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty unit list fails at once; otherwise the outcome arrives through callback, possibly
     * during this loop when a parked result is reused.
     */
    public void load(Activity activity, AdRequest request, LoadCallback callback) {
        List<AdUnit> units = request.getAdUnits();
        if (units.isEmpty()) {
            callback.onFailed(request);
            return;
        }

        // Slot states for this call only, shared by all of its listeners and timeouts.
        AdSlotStates slots = new AdSlotStates(request.getSessionId(), request.getConfig());

        for (int currentIndex = 0; currentIndex < units.size(); currentIndex++) {
            AdUnit ad = units.get(currentIndex);

            AdResult cached = loadedAds.get(ad);
            // A parked result is used only if it still reports ready; it is taken out of the map
            // first, and succeedLoad puts it back if an earlier slot is still loading.
            if (cached != null && cached.isReady()) {
                loadedAds.remove(ad);
                succeedLoad(slots, request, currentIndex, ad, cached, callback);
                continue;
            }

            long loadStartTime = SystemClock.uptimeMillis();
            trackLoadStart(request, ad, currentIndex);

            String requestId = UUID.randomUUID().toString();
            // Copy of the loop index, since the lambda and the anonymous listener can only capture
            // effectively final locals.
            int adIndex = currentIndex;

            // No timeout is scheduled when the request's timeout is zero or negative; such a load
            // settles only through the adapter listener.
            Runnable timeoutRunnable = request.getLoadTimeoutMillis() > 0
                    ? () -> onTimeout(slots, request, requestId, loadStartTime, adIndex, ad, callback)
                    : null;

            if (request.getLoadTimeoutMillis() > 0 && timeoutRunnable != null) {
                handler.postDelayed(timeoutRunnable, request.getLoadTimeoutMillis());
            }

            AdLoader loader = adSource.createInterstitialAd(
                    request,
                    ad,
                    new AdLoader.AdLoadListener() {
                        @Override
                        public void onSuccess(AdRequest loadedRequest, AdUnit ad, AdResult result) {
                            // Stores the slot index on the result; the manager reads it back for
                            // its analytics events.
                            result.setAdInfoIndex(adIndex);

                            if (pendingLoads.containsKey(requestId)) {
                                succeedLoad(slots, request, adIndex, ad, result, callback);

                                long durationMs = SystemClock.uptimeMillis() - loadStartTime;
                                trackLoadSuccess(loadedRequest, ad, adIndex, durationMs);

                                pendingLoads.remove(requestId);
                                if (timeoutRunnable != null) {
                                    handler.removeCallbacks(timeoutRunnable);
                                }
                            } else {
                                // The load already timed out, so the result is only parked for a
                                // later load to reuse.
                                loadedAds.put(ad, result);
                            }
                        }

                        @Override
                        public void onError(AdRequest request, AdUnit ad, String message) {
                            if (pendingLoads.containsKey(requestId)) {
                                failLoad(slots, request, adIndex, callback);

                                long durationMs = SystemClock.uptimeMillis() - loadStartTime;
                                trackLoadFailure(request, ad, message, adIndex, durationMs);

                                pendingLoads.remove(requestId);
                                if (timeoutRunnable != null) {
                                    handler.removeCallbacks(timeoutRunnable);
                                }
                            }
                        }
                    }
            );

            // Registered before start, so a listener that fires once the load starts finds its id.
            pendingLoads.put(requestId, loader);
            loader.start(activity);
        }
    }

    /**
     * Receives the outcome of one load call; onLoaded carries the chosen unit and its result.
     */
    public interface LoadCallback {

        void onFailed(AdRequest request);

        void onLoaded(AdRequest request, AdUnit chosenAd, AdResult result);
    }
}
