/*
 * Maps each placement to its own PlacementQueue. requestLoad creates a queue on first use and
 * starts a load, unless an existing queue is still loading or already holds an ad. take polls the
 * next ad and hands it out only if the ad reports itself ready.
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

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class QueueRegistry {
    /**
     * Plain HashMap, so queues stay for the life of the registry.
     */
    private final Map<String, PlacementQueue> queues = new HashMap();
    private final AnalyticsTracker logger;
    private final AdapterInitializer loaderFactory;
    private final Handler handler;
    private final WeakHashMap<AdUnit, AdAdapter> adCache;

    public QueueRegistry(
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

    public AdAdapter take(String placement) {
        PlacementQueue queue = queues.get(placement);
        if (queue == null) return null;

        AdAdapter ad = queue.poll();
        if (ad == null) return null;
        // An ad that is polled but not ready has already left the queue; it is dropped and the
        // caller gets null.
        if (!ad.isReady()) return null;

        return ad;
    }

    public void requestLoad(Activity activity, String placement, AdRequest request) {
        PlacementQueue queue = queues.get(placement);

        if (queue == null) {
            queue = new PlacementQueue(logger, loaderFactory, handler, adCache);
            queues.put(placement, queue);
        } else if (queue.isBusy()) {
            return;
        }

        // The request is marked LOADING, although PlacementQueue itself never reads this state.
        request.setState(PlaybackState.LOADING);
        queue.load(activity, request);
    }
}
