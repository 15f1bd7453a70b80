package ads.result;

import ads.request.AdRequest2;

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

    void setRequest(AdRequest2 request);

    int getAdInfoIndex();

    void setAdInfoIndex(int index);

    /**
     * Every event carries the request and the ad unit it concerns.
     */
    interface InterstitialListener {
        void onShowFailed(AdRequest2 request, AdUnit ad, String errorMessage);

        void onClick(AdRequest2 request, AdUnit ad);

        void onImpression(AdRequest2 request, AdUnit ad);

        void onRevenuePaid(AdRequest2 request, AdUnit ad, double revenue);

        void onDismissed(AdRequest2 request, AdUnit ad);
    }
}
