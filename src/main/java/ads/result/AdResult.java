package ads.result;

import ads.request.AdRequest;

import models.AdUnit;

import android.app.Activity;

/**
 * A loaded full-screen interstitial that can be shown once it is ready. The ad info index is the
 * unit's position in its placement's config, reported with every flow event.
 */
public interface AdResult {

    boolean show(Activity activity, InterstitialListener listener);

    boolean isReady();

    AdUnit getAdUnit();

    void setRequest(AdRequest request);

    int getAdInfoIndex();

    void setAdInfoIndex(int index);

    /**
     * Every event carries the request and the ad unit it concerns.
     */
    interface InterstitialListener {
        void onShowFailed(AdRequest request, AdUnit ad, String errorMessage);

        void onClick(AdRequest request, AdUnit ad);

        void onImpression(AdRequest request, AdUnit ad);

        void onRevenuePaid(AdRequest request, AdUnit ad, double revenue);

        void onDismissed(AdRequest request, AdUnit ad);
    }
}
