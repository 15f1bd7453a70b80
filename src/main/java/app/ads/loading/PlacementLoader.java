package app.ads.loading;

import ads.request.AdRequest2;
import ads.request.AdRequest2.PlaybackState;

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
     * One dispatcher per placement. Unlike PlacementAdPools, each call starts a new load with no
     * check for one already in flight.
     */
    private final WeakHashMap<String, AdLoadDispatcher> loaders = new WeakHashMap<>();

    public PlacementLoader(AdapterInitializer adFactory, Handler handler,
            WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        this.adFactory = adFactory;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    public void loadPlacement(Activity activity, String placement, AdRequest2 config, PlacementCallback callback) {
        AdLoadDispatcher dispatcher = loaders.get(placement);
        if (dispatcher == null) {
            dispatcher = new AdLoadDispatcher(adFactory, handler, loadedAds);
            loaders.put(placement, dispatcher);
        }
        // Overwrites any earlier state, including IDLE from destroyBanner. AdLoadDispatcher
        // delivers results only while this stays LOADING.
        config.setPlaybackState(PlaybackState.LOADING);
        dispatcher.dispatch(activity, config, new AdLoadDispatcher.DispatchCallback() {
            @Override
            public void onSuccess(AdRequest2 config, AdUnit data, BannerAdapter ad) {
                // Uses the placement argument, while the failure path reads it from config.
                callback.onReady(placement, config, ad);
            }

            @Override
            public void onFailure(AdRequest2 config) {
                // Marked LOAD_FAILED before the callback, so later checks for LOADING treat the
                // request as finished.
                config.setPlaybackState(PlaybackState.LOAD_FAILED);
                callback.onFailed(config.getPlacement(), config.getSessionId());
            }
        });
    }

    public interface PlacementCallback {
        void onReady(String placement, AdRequest2 config, BannerAdapter ad);

        void onFailed(String placement, String sessionId);
    }
}
