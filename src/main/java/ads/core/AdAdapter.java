package ads.core;

import models.AdUnit;

import android.app.Activity;

import ads.request.AdRequest;

/**
 * A loaded full-screen ad that can be shown once ready. The ad info index (the unit's slot) is
 * only stored for callers and is not interpreted here.
 */
public interface AdAdapter {

    boolean show(Activity activity, AdAdapterListener listener);

    boolean isReady();

    void destroy();

    AdUnit getAdConfig();

    void setSession(AdRequest session);

    void setAdInfoIndex(int adInfoIndex);

    int getAdInfoIndex();

    /**
     * Every callback carries the request and ad unit it concerns.
     */
    interface AdAdapterListener {
        void onClicked(AdRequest request, AdUnit adUnit);

        void onDisplayed(AdRequest request, AdUnit adUnit);

        void onError(AdRequest request, AdUnit adUnit, String message);

        void onRevenue(AdRequest request, AdUnit adUnit, double revenue);

        void onHidden(AdRequest request, AdUnit adUnit, boolean rewarded);
    }
}
