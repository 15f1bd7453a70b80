/*
 * Keeps the ready interstitials for one placement together with the loader that fills them, plus a
 * loading flag. InterstitialPools reads isAvailable to avoid starting a load while one is in
 * flight or an ad is waiting. Each successful load appends its result, and ready ads are taken
 * oldest first.
 */
package app.interstitial;

import ads.request.AdRequest;

import models.AdUnit;

import ads.result.AdResult;

import app.events.AnalyticsTracker;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class InterstitialPool {

    private final InterstitialLoader loader;
    private final List<AdResult> readyAds = new ArrayList<>();

    /**
     * True from load until the loader reports success or failure.
     */
    private boolean loading;

    public InterstitialPool(
            AnalyticsTracker eventTracker,
            AdapterInitializer adSource,
            Handler handler,
            WeakHashMap<AdUnit, AdResult> loadedAds
    ) {
        this.loader = new InterstitialLoader(
                eventTracker,
                adSource,
                handler,
                loadedAds
        );
    }

    public AdResult pollReady() {
        if (readyAds.isEmpty()) {
            return null;
        }
        return readyAds.remove(0);
    }

    public void load(Activity activity, AdRequest request) {
        // With an empty unit list the loader is not called and the loading flag keeps its value.
        if (request.getAdUnits().isEmpty()) {
            return;
        }

        loading = true;

        loader.load(activity, request, new InterstitialLoader.LoadCallback() {
            @Override
            public void onFailed(AdRequest request) {
                loading = false;
            }

            @Override
            public void onLoaded(AdRequest request, AdUnit ad, AdResult result) {
                readyAds.add(result);
                loading = false;
            }
        });
    }

    public boolean isAvailable() {
        // False only when no load is in flight and no ad is queued, which is when a new load may
        // start.
        return loading || readyAds.size() >= 1;
    }
}
