/*
 * Holds ads loaded for one placement in first-in, first-out order, filled by a private
 * TrackingAdLoader. The loading flag tracks whether a load is in flight. isBusy reports true while
 * a load runs or an ad is waiting, so the registry does not start another load.
 */
package ads.cache;

import ads.request.AdRequest;
import models.AdUnit;
import ads.core.AdAdapter;
import app.events.AnalyticsTracker;
import mediation.core.AdapterInitializer;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PlacementQueue {
    /**
     * Raw list of AdAdapter values, oldest first; poll removes from index 0.
     */
    private final List readyAds = new ArrayList();
    private final TrackingAdLoader loader;
    private boolean loading;

    public PlacementQueue(
            AnalyticsTracker contextInfo,
            AdapterInitializer factory,
            Handler handler,
            WeakHashMap caching
    ) {
        loader = new TrackingAdLoader(contextInfo, factory, handler, caching);
    }

    public AdAdapter poll() {
        if (readyAds.isEmpty()) return null;

        return (AdAdapter) readyAds.remove(0);
    }

    public void load(Activity activity, AdRequest request) {
        // With no units it returns without setting loading and without any callback.
        if (request.getAdUnits().isEmpty()) return;

        loading = true;
        loader.load(activity, request, new TrackingAdLoader.TrackedLoadCallback() {
            @Override
            public void onFailure(AdRequest request) {
                // A failure only clears the flag, so the next requestLoad may start over.
                loading = false;
            }

            @Override
            public void onLoaded(AdRequest request, AdUnit adUnit, AdAdapter loadedAd) {
                readyAds.add(loadedAd);
                loading = false;
            }
        });
    }

    public boolean isBusy() {
        if (loading) {
            return true;
        }

        // Any waiting ad counts as busy, so through requestLoad a queue holds at most one ad.
        return readyAds.size() >= 1;
    }
}
