/*
 * Loads all of a request's ad units in parallel, treating list order as priority, with index 0 the
 * highest. Each unit is either reused from the shared adCache, if a ready ad is there, or loaded
 * through an Adapter from the factory, with an optional timeout posted on the handler. A per-call
 * AdSlotStates records the state of each slot. onAdReady and onAdFailed deliver a result once a
 * success has no earlier slot still loading, or fail once every slot has settled, then mark all
 * slots so the round ends. pendingLoads tells live loads apart from timed-out ones, whose late ads
 * are parked in adCache.
 */
package ads.cache;

import ads.request.AdRequest;
import ads.request.AdSlotStates;
import ads.request.AdSlotStates.SlotState;
import models.AdUnit;
import ads.adapter.Adapter;
import ads.core.AdAdapter;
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

public class TrackingAdLoader {
    /**
     * Maps each load's random id to its Adapter. The id is present only while that load's result
     * still counts; success, error or timeout removes it.
     */
    private final WeakHashMap<String, Adapter> pendingLoads = new WeakHashMap();
    private final AnalyticsTracker logger;
    private final AdapterInitializer loaderFactory;
    private final Handler handler;
    /**
     * Shared with any other loader built with the same map. Ads that finish outside a live round
     * are parked here by unit and picked up by later loads.
     */
    private final WeakHashMap<AdUnit, AdAdapter> adCache;

    public TrackingAdLoader(AnalyticsTracker logger, AdapterInitializer loaderFactory, Handler handler, WeakHashMap<AdUnit, AdAdapter> adCache) {
        this.logger = logger;
        this.loaderFactory = loaderFactory;
        this.handler = handler;
        this.adCache = adCache;
    }

    public void load(Activity activity, AdRequest request, TrackedLoadCallback callback) {
        List<AdUnit> list = request.getAdUnits();

        if (list.isEmpty()) {
            callback.onFailure(request);
            return;
        }

        // A new slot record is made for each call and shared by every callback of this call.
        AdSlotStates slot = new AdSlotStates(request.getSessionId(), request.getConfig());

        for (int index = 0; index < list.size(); ++index) {
            AdUnit adUnit = list.get(index);
            AdAdapter ready = adCache.get(adUnit);

            // A ready cached ad is taken out of the cache and treated as an immediate success for
            // its slot, with no start log and no adapter. onAdReady may put it back if an earlier
            // slot is still loading.
            if (ready != null && ready.isReady()) {
                adCache.remove(adUnit);
                onAdReady(slot, request, index, adUnit, ready, callback);

                // The loop goes on even if this ad was delivered, so loads still start for the
                // remaining units and their results end up cached.
                continue;
            }

            // uptimeMillis counts from boot and is unaffected by wall-clock changes, so durations
            // stay consistent.
            final long startTime = SystemClock.uptimeMillis();

            logLoadStart(request, adUnit, index);

            // A fresh id for each unit load lets the callbacks below check whether this particular
            // load is still pending.
            final String requestId = UUID.randomUUID().toString();
            final int slotIndex = index;
            // A timeout of zero or less means no timer is posted, and the load may wait
            // indefinitely.
            final Runnable timeout = request.getLoadTimeoutMillis() > 0 ? () -> {
                handleTimeout(slot, request, requestId, startTime, slotIndex, adUnit, callback);
            } : null;

            if (request.getLoadTimeoutMillis() > 0 && timeout != null) {
                handler.postDelayed(timeout, request.getLoadTimeoutMillis());
            }

            Adapter loader = loaderFactory.createRewardedAd(request, adUnit, new Adapter.AdapterListener() {
                @Override
                public void onLoaded(AdRequest loadedRequest, AdUnit adUnit, AdAdapter loadedAd) {
                    // The slot index is set before the pending check, so late ads that get cached
                    // also carry it.
                    loadedAd.setAdInfoIndex(slotIndex);

                    if (pendingLoads.containsKey(requestId)) {
                        onAdReady(slot, request, slotIndex, adUnit, loadedAd, callback);

                        // For example, a start at 1000 ms and a load at 1350 ms log a duration of
                        // 350.
                        long duration = SystemClock.uptimeMillis() - startTime;
                        logLoadSuccess(loadedRequest, adUnit, slotIndex, duration);
                        // Removing the id and cancelling the timer stops handleTimeout from
                        // settling this slot a second time.
                        pendingLoads.remove(requestId);

                        if (timeout != null) {
                            handler.removeCallbacks(timeout);
                        }
                    } else {
                        // A load that already timed out still yields a usable ad, so it is parked
                        // for later requests instead of being delivered.
                        adCache.put(adUnit, loadedAd);
                    }
                }

                @Override
                public void onError(AdRequest request, String message, AdUnit adUnit) {
                    // A late error is ignored, because the timeout has already marked the slot as
                    // failed.
                    if (pendingLoads.containsKey(requestId)) {
                        onAdFailed(slot, request, slotIndex, callback);

                        long duration = SystemClock.uptimeMillis() - startTime;
                        logLoadFailure(request, adUnit, message, slotIndex, duration);
                        pendingLoads.remove(requestId);

                        if (timeout != null) {
                            handler.removeCallbacks(timeout);
                        }
                    }
                }
            });

            // Registered only after createRewardedAd returns. If the listener ran synchronously
            // inside that call, it would find no entry and treat the result as late.
            pendingLoads.put(requestId, loader);
            loader.load(activity);
        }
    }

    /**
     * Each of the four log helpers sends "ad_event" with its own "event" value; ad_info_index is
     * the slot's priority position.
     */
    private void logLoadStart(AdRequest adRequest, AdUnit adUnit, int index) {
        Map<String, Object> params = new HashMap();

        params.put("event", "ad_load_start");
        params.put("placement", adRequest.getPlacement());
        params.put("format", adRequest.getFormat());
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", index);
        logger.logEvent("ad_event", params);
    }

    private void logLoadSuccess(AdRequest adRequest, AdUnit adUnit, int index, long duration) {
        Map<String, Object> params = new HashMap();

        params.put("event", "ad_load_success");
        params.put("placement", adRequest.getPlacement());
        params.put("format", adRequest.getFormat());
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", index);
        params.put("duration_in_millis", duration);
        logger.logEvent("ad_event", params);
    }

    private void logLoadFailure(AdRequest adRequest, AdUnit adUnit, String message, int index, long duration) {
        Map<String, Object> params = new HashMap();

        params.put("event", "ad_load_failure");
        // Only the failure event carries the adapter's error message.
        params.put("message", message);
        params.put("placement", adRequest.getPlacement());
        params.put("format", adRequest.getFormat());
        params.put("platform", adUnit.getPlatform());
        params.put("unit_id", adUnit.getUnitId());
        params.put("ad_info_index", index);
        params.put("duration_in_millis", duration);
        logger.logEvent("ad_event", params);
    }

    private void logLoadTimeout(AdRequest adRequest, AdUnit adUnit, int index, long duration) {
        Map<String, Object> param = new HashMap();

        param.put("event", "ad_load_timeout");
        param.put("placement", adRequest.getPlacement());
        param.put("format", adRequest.getFormat());
        param.put("platform", adUnit.getPlatform());
        param.put("unit_id", adUnit.getUnitId());
        param.put("ad_info_index", index);
        param.put("duration_in_millis", duration);
        logger.logEvent("ad_event", param);
    }

    private void onAdReady(AdSlotStates slot, AdRequest request, int index, AdUnit adUnit, AdAdapter loadedAd, TrackedLoadCallback callback) {
        slot.setSlot(index, SlotState.LOAD_SUCCESS);

        // If the slot states no longer report LOADING overall, the round is over and the ad is
        // cached for later use.
        if (slot.getOverallState() != SlotState.LOADING) {
            adCache.put(adUnit, loadedAd);

            return;
        }

        // Deliver only once every higher-priority unit has settled; otherwise keep it cached.
        if (allEarlierSettled(slot, index)) {
            // Marking every slot closes the round, so any further result for this call is cached.
            // Example: with units [A, B, C], B loads while A is still loading and is cached; when
            // A then fails, onAdFailed finds B through getFirstLoaded.
            slot.markAll(SlotState.LOAD_SUCCESS);
            callback.onLoaded(request, adUnit, loadedAd);
        } else {
            adCache.put(adUnit, loadedAd);
        }
    }

    private void onAdFailed(AdSlotStates slot, AdRequest request, int index, TrackedLoadCallback callback) {
        slot.setSlot(index, SlotState.LOAD_FAILURE);

        if (slot.getOverallState() != SlotState.LOADING) return;

        // Only when no higher-priority slot is still loading can a lower success be promoted.
        if (allEarlierSettled(slot, index)) {
            AdAdapter candidate = getFirstLoaded(slot);

            if (candidate != null) {
                // The entry, keyed by the candidate's getAdConfig unit, is taken out before
                // delivery so another load cannot reuse the same instance.
                adCache.remove(candidate.getAdConfig());
                slot.markAll(SlotState.LOAD_SUCCESS);
                callback.onLoaded(request, candidate.getAdConfig(), candidate);

                return;
            }
        }

        // This is reached when there is no candidate. Example: with [A, B] both failed, every slot
        // is settled and the request fails; if any slot is still loading, nothing happens yet.
        if (allSettled(slot)) {
            slot.markAll(SlotState.LOAD_FAILURE);
            callback.onFailure(request);
        }
    }

    /**
     * Scans in priority order and returns null at the first slot still LOADING, so a
     * lower-priority success never jumps ahead; a success slot's ad is read from adCache and is
     * null if no entry is there.
     */
    private AdAdapter getFirstLoaded(AdSlotStates slot) {
        for (int index = 0; index < slot.getUnits().size(); ++index) {
            SlotState state = slot.getSlot(index);
            AdUnit adUnit = slot.getUnits().get(index);

            if (state == SlotState.LOADING) return null;

            if (state == SlotState.LOAD_SUCCESS) return adCache.get(adUnit);
        }

        return null;
    }

    /**
     * A timeout is handled as a failure of its slot. Dropping the id means a later onLoaded caches
     * its ad and a later onError is ignored; the adapter itself is not stopped.
     */
    private void handleTimeout(AdSlotStates slot, AdRequest request, String requestId, long startTime, int index, AdUnit adUnit, TrackedLoadCallback callback) {
        onAdFailed(slot, request, index, callback);
        pendingLoads.remove(requestId);

        long duration = SystemClock.uptimeMillis() - startTime;
        logLoadTimeout(request, adUnit, index, duration);
    }

    private boolean allSettled(AdSlotStates slot) {
        for (int index = 0; index < slot.getUnits().size(); ++index) {
            if (slot.getSlot(index) == SlotState.LOADING) return false;
        }

        return true;
    }

    private boolean allEarlierSettled(AdSlotStates slot, int index) {
        // Slot 0 has no earlier slots, so it counts as settled.
        if (index == 0) return true;

        for (int i = 0; i < index; ++i) {
            if (slot.getSlot(i) == SlotState.LOADING) return false;
        }

        return true;
    }

    /**
     * Every path that calls this interface first marks all slots, ending the round for that call.
     */
    public interface TrackedLoadCallback {
        void onLoaded(AdRequest request, AdUnit adUnit, AdAdapter loadedAd);
        void onFailure(AdRequest request);
    }
}
