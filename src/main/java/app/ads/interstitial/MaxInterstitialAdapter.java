/*
 * Wraps a MaxInterstitialAd that was created before this adapter was built and shows it on demand.
 * show installs a revenue listener and an event listener that translate MAX callbacks into
 * InterstitialListener calls, using the request and unit held by the base class. It then asks MAX
 * to display the ad. isReady delegates to the wrapped ad, so callers check readiness before
 * calling show.
 */
package app.ads.interstitial;

import ads.request.AdRequest;

import models.AdUnit;

import interstitial.BaseInterstitialAdapter;
import ads.result.AdResult.InterstitialListener;

import logging.Logger;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Applovin 聚合插页广 Adapter
 */
public class MaxInterstitialAdapter extends BaseInterstitialAdapter {

    private final MaxInterstitialAd interstitialAd;

    public MaxInterstitialAdapter(AdRequest config, AdUnit data, MaxInterstitialAd ad) {
        super(config, data);
        this.interstitialAd = ad;
    }

    @Override
    public boolean show(Activity activity, InterstitialListener listener) {
        // Listeners are set on each call to show, before showAd, so events raised by this display
        // reach the listener passed in.
        interstitialAd.setRevenueListener(maxAd -> reportRevenue(listener, maxAd));
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                listener.onClick(request, unit);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                listener.onShowFailed(request, unit, error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                listener.onImpression(request, unit);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                listener.onDismissed(request, unit);
            }

            // Load events are ignored: this adapter receives the ad already created and never
            // starts a load itself.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
            }
        });
        // show returns true whether or not showAd throws. A thrown exception is only logged, and
        // the listener is not told about it.
        try {
            interstitialAd.showAd(activity);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return this.interstitialAd.isReady();
    }

    private void reportRevenue(InterstitialListener listener, MaxAd maxAd) {
        // Revenue is forwarded exactly as MaxAd reports it, with no conversion.
        listener.onRevenuePaid(request, unit, maxAd.getRevenue());
    }

}
