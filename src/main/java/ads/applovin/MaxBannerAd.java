/*
 * Shows an AppLovin MAX banner that was loaded earlier, by moving its view into a given container
 * and forwarding clicks, display failures and revenue to a banner listener. show() needs isReady()
 * to be true, and destroy() releases the view so that any later show() returns false.
 */
package ads.applovin;

import models.AdUnit;

import R.BannerAdapter;

import R.BaseBannerAdapter;

import ads.request.AdRequest;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import logging.Logger;

public class MaxBannerAd extends BaseBannerAdapter {

    /**
     * This field is null after destroy(), and isReady() depends only on that.
     */
    private MaxAdView adView;

    public MaxBannerAd(AdRequest session, AdUnit adConfig, MaxAdView adView) {
        super(session, adConfig);
        this.adView = adView;
    }

    private void notifyRevenue(BannerAdapter.BannerAdListener listener, MaxAd ad) {
        listener.onRevenue(session, adConfig, ad.getRevenue());
    }

    @Override
    public boolean show(Activity activity,
                        FrameLayout adContainer,
                        BannerAdapter.BannerAdListener listener) {
        try {
            if (isReady()) {
                /*
                 * "allow_pause_auto_refresh_immediately", "true" allows the SDK to pause the ad
                 * refresh immediately after the call to stopAutoRefresh()
                 */
                adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                adView.stopAutoRefresh();

                // Each revenue event passes the ad's reported revenue along with session and
                // adConfig.
                adView.setRevenueListener(ad -> notifyRevenue(listener, ad));
                // Only clicks and display failures reach the listener, and the load, expand,
                // collapse, display and hide callbacks are ignored.
                adView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd ad) {

                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        listener.onClicked(session, adConfig);
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        listener.onError(session, adConfig, error.getMessage());
                    }
                });

                // Detach the ad view from any previous parent before adding it to the container
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Clearing the container leaves the banner as its only child and replaces any
                // earlier ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);

                // onDisplayed fires as soon as the view is attached, not from the SDK's
                // onAdDisplayed callback.
                listener.onDisplayed(session, adConfig);
                return true;
            }
        } catch (Exception e) {
            // An exception while wiring or attaching is logged, and show() then returns false
            // instead of throwing.
            Logger.log(e);
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return adView != null;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            // Nulling the field makes isReady() false and makes a second destroy() call do
            // nothing.
            adView = null;
        }
    }
}
