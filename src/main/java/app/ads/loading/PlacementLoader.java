/*
 * Keeps one AdLoadDispatcher per placement, created on the first load for that placement.
 * loadPlacement marks the request LOADING and dispatches it. A success is passed on together with
 * its placement. A failure marks the request LOAD_FAILED and reports the placement and session id.
 */
package app.ads.loading;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;

import models.AdUnit;

import R.BannerAdapter;

import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.WeakHashMap;

public class PlacementLoader {
    private final AdapterInitializer adFactory;
    private final Handler handler;
    private final WeakHashMap<AdUnit, BannerAdapter> loadedAds;
    /**
     * Weak keys: an entry can be dropped once nothing else strongly references that placement
     * string, and a new dispatcher is then created on the next load.
     */
    private final WeakHashMap<String, AdLoadDispatcher> loaders = new WeakHashMap<>();

    public PlacementLoader(AdapterInitializer adFactory, Handler handler,
            WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        this.adFactory = adFactory;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    public void loadPlacement(Activity activity, String placement, AdRequest config, PlacementCallback callback) {
        AdLoadDispatcher dispatcher = loaders.get(placement);
        if (dispatcher == null) {
            dispatcher = new AdLoadDispatcher(adFactory, handler, loadedAds);
            loaders.put(placement, dispatcher);
        }
        // Overwrites whatever state the request held before dispatch.
        config.setState(PlaybackState.LOADING);
        dispatcher.dispatch(activity, config, new AdLoadDispatcher.DispatchCallback() {
            @Override
            public void onSuccess(AdRequest config, AdUnit data, BannerAdapter ad) {
                callback.onReady(placement, config, ad);
            }

            @Override
            public void onFailure(AdRequest config) {
                // The request is marked failed before the callback runs, so showLoadedBanner
                // rejects any delivery for it that arrives later.
                config.setState(PlaybackState.LOAD_FAILED);
                callback.onFailed(config.getPlacement(), config.getSessionId());
            }
        });
    }

    public interface PlacementCallback {
        void onReady(String placement, AdRequest config, BannerAdapter ad);

        void onFailed(String placement, String sessionId);
    }
}
