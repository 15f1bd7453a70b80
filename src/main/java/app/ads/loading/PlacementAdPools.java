/*
 * Keeps one AdPool per placement, created on the first preload request for that placement.
 * loadForPlacement starts a load only when the pool is new, or when it has no load running and no
 * ad waiting. pollAdForPlacement hands out the oldest queued ad, but only if that ad is ready.
 */
package app.ads.loading;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;

import models.AdUnit;

import R.BannerAdapter;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PlacementAdPools {
    private final AdapterInitializer adFactory;
    private final Handler handler;
    private final WeakHashMap<AdUnit, BannerAdapter> loadedAds;
    private final Map<String, AdPool> pools = new HashMap<>();

    public PlacementAdPools(AdapterInitializer adFactory, Handler handler,
            WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        this.adFactory = adFactory;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    public BannerAdapter pollAdForPlacement(String placement) {
        AdPool pool = pools.get(placement);
        if (pool == null)
            return null;
        BannerAdapter ad = pool.pollAd();
        // A polled ad that is no longer ready has already left the pool; it is dropped, neither
        // returned nor queued again.
        return (ad != null && ad.isReady()) ? ad : null;
    }

    public void loadForPlacement(Activity activity, String placement, AdRequest config) {
        AdPool pool = pools.get(placement);
        if (pool == null) {
            pool = new AdPool(adFactory, handler, loadedAds);
            pools.put(placement, pool);
        } else if (pool.hasPendingOrReady()) {
            // This early return leaves the request's state as it was.
            return;
        }
        // AdPool never checks or sets the request state, so the state is set here.
        config.setState(PlaybackState.LOADING);
        pool.startLoad(activity, config);
    }
}
