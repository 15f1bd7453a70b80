/*
 * Wraps a TrackingAdLoader and forwards its results to a LoadCallback only while the caller's
 * request is still in the LOADING state. A request with no ad units fails at once without touching
 * the loader. An ad that arrives after the request has left LOADING is destroyed instead of being
 * handed on.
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

public class CoordinatedLoader {
    private final TrackingAdLoader loader;

    public CoordinatedLoader(
            AnalyticsTracker contextInfo,
            AdapterInitializer loaderFactory,
            Handler handler,
            WeakHashMap caching
    ) {
        loader = new TrackingAdLoader(contextInfo, loaderFactory, handler, caching);
    }

    public void load(Activity activity, AdRequest request, LoadCallback callback) {
        // An empty unit list fails synchronously, inside this call, before any loader work starts.
        if (request.getAdUnits().isEmpty()) {
            callback.onFailure(request);
            return;
        }

        loader.load(activity, request, new TrackingAdLoader.TrackedLoadCallback() {
            @Override
            public void onFailure(AdRequest failedRequest) {
                // Failures are reported with the outer request, and only while it is still
                // LOADING; otherwise they are dropped.
                if (request.getState() == PlaybackState.LOADING) {
                    callback.onFailure(request);
                }
            }

            @Override
            public void onLoaded(AdRequest loadedRequest, AdUnit adUnit, AdAdapter loadedAd) {
                if (request.getState() == PlaybackState.LOADING) {
                    callback.onLoaded(request, adUnit, loadedAd);
                } else {
                    // A late ad is destroyed here rather than cached, because no caller will ever
                    // receive it.
                    loadedAd.destroy();
                }
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(AdRequest request, AdUnit adUnit, AdAdapter loadedAd);
        void onFailure(AdRequest request);
    }
}
