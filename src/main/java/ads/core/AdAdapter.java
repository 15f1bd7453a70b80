package ads.core;

import models.AdUnit;

import android.app.Activity;

import ads.request.AdRequest;

/**
 * A loaded full-screen ad that can be shown once ready. The int state is only stored for callers
 * and is not interpreted here.
 */
public interface AdAdapter {

    boolean show(Activity activity, AdAdapterListener listener);

    boolean isReady();

    void destroy();

    AdUnit getAdConfig();

    void setSession(AdRequest session);

    void setState(int state);

    int getState();

    /**
     * Every callback carries the request and ad unit it concerns.
     */
    interface AdAdapterListener {
        void onLoaded(AdRequest ad_request, AdUnit adUnit);

        void onDisplayed(AdRequest ad_request, AdUnit adUnit);

        void onError(AdRequest ad_request, AdUnit adUnit, String message);

        void onRevenue(AdRequest ad_request, AdUnit adUnit, double revenue);

        void onHidden(AdRequest ad_request, AdUnit adUnit, boolean rewarded);
    }
}
