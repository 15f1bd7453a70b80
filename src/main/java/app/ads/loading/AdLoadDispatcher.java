/*
 * Runs one-off banner loads through a SequentialAdLoader and checks each result against the
 * request's playback state. A result is forwarded only while the request is still LOADING. A
 * success that arrives later is destroyed, and a failure that arrives later is dropped. A request
 * with no ad units fails at once.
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

public class AdLoadDispatcher {
    /**
     * PlacementLoader keeps one dispatcher per placement, so this loader and its pending callbacks
     * serve every request for that placement.
     */
    private final SequentialAdLoader loader;

    public AdLoadDispatcher(AdapterInitializer adFactory, Handler handler,
            WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        this.loader = new SequentialAdLoader(adFactory, handler, loadedAds);
    }

    public void dispatch(Activity activity, AdRequest config, DispatchCallback callback) {
        // This check runs before any state check, so an empty request reports failure even if it
        // is no longer LOADING.
        if (config.getAdUnits().isEmpty()) {
            callback.onFailure(config);
            return;
        }

        // The listener checks the config captured by dispatch, not the _config argument it is
        // given.
        loader.loadAds(activity, config, new SequentialAdLoader.LoadListener() {
            @Override
            public void onSuccess(AdRequest _config, AdUnit data, BannerAdapter ad) {

                // 请求已不再等待时销毁迟到的广告
                if (config.getState() == PlaybackState.LOADING) {
                    callback.onSuccess(config, data, ad);
                } else {
                    ad.destroy();
                }
            }

            @Override
            public void onFailure(AdRequest _config) {
                // A failure for a request that has left LOADING, for example one set to IDLE by
                // destroyBanner, is not reported.
                if (config.getState() == PlaybackState.LOADING) {
                    callback.onFailure(config);
                }
            }
        });
    }

    public interface DispatchCallback {
        void onFailure(AdRequest config);

        void onSuccess(AdRequest config, AdUnit data, BannerAdapter ad);
    }
}
