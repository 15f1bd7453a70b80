/*
 * Holds banners preloaded for one placement in a first-in, first-out list and tracks whether a
 * load is running. startLoad runs the SequentialAdLoader; a success appends the ad, and either
 * outcome clears the loading flag. PlacementAdPools uses hasPendingOrReady to avoid starting a
 * second load, and pollAd to take ads out.
 */
package app.ads.loading;

import ads.request.AdRequest;

import models.AdUnit;

import R.BannerAdapter;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AdPool {
    private final SequentialAdLoader loader;
    private final List<BannerAdapter> ads = new ArrayList<>();
    /**
     * Set by startLoad and cleared by either loader result. It is never set for a request with no
     * ad units.
     */
    private boolean loading;

    public AdPool(AdapterInitializer adFactory, Handler handler, WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        loader = new SequentialAdLoader(adFactory, handler, loadedAds);
    }

    public BannerAdapter pollAd() {
        if (ads.isEmpty())
            return null;
        // Removing from index 0 takes the oldest ad first. Readiness is not checked here;
        // PlacementAdPools does that.
        return ads.remove(0);
    }

    public void startLoad(Activity activity, AdRequest config) {
        if (config.getAdUnits().isEmpty())
            return;
        loading = true;
        loader.loadAds(activity, config, new SequentialAdLoader.LoadListener() {
            @Override
            public void onSuccess(AdRequest config, AdUnit data, BannerAdapter ad) {
                ads.add(ad);
                loading = false;
            }

            @Override
            public void onFailure(AdRequest config) {
                loading = false;
            }
        });
    }

    public boolean hasPendingOrReady() {
        // For example, two queued ads and no running load give true; an empty list with no running
        // load gives false.
        return loading || ads.size() >= 1;
    }
}
