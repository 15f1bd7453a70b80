/*
 * Loads an AppLovin MAX interstitial for the request's ad unit and reports the result once through
 * the AdLoader listener. On success it passes back a MaxInterstitialAdapter built around the
 * loaded ad. On failure it passes an error message.
 */
package ads.interstitial;

import models.AdUnit;

import ads.loader.AdLoader;
import ads.loader.BaseAdLoader;

import app.ads.interstitial.MaxInterstitialAdapter;

import android.content.Context;

import ads.request.AdRequest;
import logging.Logger;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdapter extends BaseAdLoader {


    public AppLovinInterstitialAdapter(AdRequest request, AdUnit adUnit, AdLoader.AdLoadListener listener) {
        super(request, adUnit, listener);
    }

    @Override
    public void start(Context context) {
        // Returns before any ad object is created when the SDK has not finished initializing.
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            listener.onError(request, adUnit, "AppLovinSdk is not initialized");
            return;
        }

        try {


            MaxInterstitialAd interstitial = new MaxInterstitialAd(adUnit.getUnitId(), context);
            interstitial.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // The wrapper is built only after the SDK reports the load, so callers never
                    // get it earlier.
                    listener.onSuccess(request, adUnit, new MaxInterstitialAdapter(request, adUnit, interstitial));
                }

                // The display, hide, click and display-failure callbacks are empty here; this
                // class only reports the load result.
                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    listener.onError(request, adUnit, error.getMessage());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                }
            });
            interstitial.loadAd();
        } catch (Exception e) {
            Logger.log(e);
            // Exceptions thrown while creating, configuring or loading the ad are also reported as
            // errors, using "Unknown" when the exception has no message.
            listener.onError(request, adUnit, e.getMessage() != null ? e.getMessage() : "Unknown");
        }
    }


}
