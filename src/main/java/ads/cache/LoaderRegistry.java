/*
 * Keeps one CoordinatedLoader per placement string, created lazily from the shared tracker,
 * factory, handler and ad cache. The load method marks the request LOADING before it delegates,
 * which is what lets CoordinatedLoader accept results for it. A failure moves the request to
 * LOAD_FAILED, while a success leaves the state alone and passes the ad to the PlacementListener.
 */
package ads.cache;

import ads.request.AdRequest;
import ads.request.AdRequest.PlaybackState;
import models.AdUnit;
import ads.core.AdAdapter;
import app.events.AnalyticsTracker;
import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.WeakHashMap;

public class LoaderRegistry {
    /**
     * Weak keys mean an entry can vanish once the placement string is no longer strongly
     * referenced elsewhere; the next call for that placement then builds a fresh loader.
     */
    private final WeakHashMap<String, CoordinatedLoader> loaders = new WeakHashMap();
    private final AnalyticsTracker logger;
    private final AdapterInitializer loaderFactory;
    private final Handler handler;
    private final WeakHashMap<AdUnit, AdAdapter> adCache;

    public LoaderRegistry(
            AnalyticsTracker logger,
            AdapterInitializer loaderFactory,
            Handler handler,
            WeakHashMap<AdUnit, AdAdapter> adCache
    ) {
        this.logger = logger;
        this.loaderFactory = loaderFactory;
        this.handler = handler;
        this.adCache = adCache;
    }

    public void load(Activity activity, String placement, AdRequest request, PlacementListener listener) {
        CoordinatedLoader loader = loaders.get(placement);
        if (loader == null) {
            loader = new CoordinatedLoader(logger, loaderFactory, handler, adCache);
            loaders.put(placement, loader);
        }

        // This must come before loader.load, since CoordinatedLoader forwards results only while
        // the state is LOADING, and a result delivered synchronously inside load would otherwise
        // be dropped.
        request.setState(PlaybackState.LOADING);

        loader.load(activity, request, new CoordinatedLoader.LoadCallback() {
            @Override
            public void onFailure(AdRequest request) {
                request.setState(PlaybackState.LOAD_FAILED);
                // The listener gets the placement read from the request and the request's session
                // id as the request id.
                listener.onFailed(request.getPlacement(), request.getSessionId());
            }

            @Override
            public void onLoaded(AdRequest request, AdUnit adUnit, AdAdapter loadedAd) {
                // Success reports the placement argument given to load, not the one stored in the
                // request, and does not change the request state.
                listener.onLoaded(placement, request, loadedAd);
            }
        });
    }

    public interface PlacementListener {
        void onLoaded(String placement, AdRequest request, AdAdapter loadedAd);
        void onFailed(String placement, String requestId);
    }
}
