/*
 * Maps placement names to pools, creating a pool on the first load for a placement, and lets the
 * manager take a ready ad per placement. Every pool gets the same analytics, adapter source,
 * handler and loadedAds map, so parked results are shared across placements.
 */
package app.interstitial;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;

import models.AdUnit;

import ads.result.AdResult;

import app.events.AnalyticsTracker;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class InterstitialPools {

    private final AnalyticsTracker analytics;
    private final AdapterInitializer adSource;
    private final Handler handler;
    private final WeakHashMap<AdUnit, AdResult> loadedAds;
    private final Map<String, InterstitialPool> pools = new HashMap<>();

    public InterstitialPools(
            AnalyticsTracker analytics,
            AdapterInitializer adSource,
            Handler handler,
            WeakHashMap<AdUnit, AdResult> loadedAds
    ) {
        this.analytics = analytics;
        this.adSource = adSource;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    public AdResult takeReady(String placement) {
        InterstitialPool pool = pools.get(placement);
        if (pool == null) {
            return null;
        }
        AdResult ready = pool.pollReady();
        // A polled result that is no longer ready is still removed from the pool, so the stale ad
        // is discarded and the caller gets null.
        return ready != null && ready.isReady() ? ready : null;
    }

    public void load(
            Activity activity,
            String placement,
            AdRequest request
    ) {
        InterstitialPool pool = pools.get(placement);

        // A new pool always loads; an existing one loads only when it is neither loading nor
        // holding a ready ad, so repeated preloads do not stack loads.
        if (pool == null) {
            pool = new InterstitialPool(
                    analytics,
                    adSource,
                    handler,
                    loadedAds
            );
            pools.put(placement, pool);
        } else if (pool.isAvailable()) {
            return;
        }

        // Marks the request as loading before handing it to the pool.
        request.setState(PlaybackState.LOADING);
        pool.load(activity, request);
    }
}
