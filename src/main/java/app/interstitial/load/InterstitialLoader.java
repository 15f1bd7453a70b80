/*
 * Starts an asynchronous Pangle interstitial load for the ad unit's id and reports the result
 * through the listener held by the base loader. A loaded ad is wrapped in an InterstitialDisplay
 * bound to the same request and unit, which the listener receives for later showing. A failed load
 * passes on only the SDK error message, not the numeric code.
 */
package app.interstitial.load;

import ads.request.AdRequest;

import models.AdUnit;

import ads.loader.BaseAdLoader;
import ads.loader.AdLoader;

import app.interstitial.show.InterstitialDisplay;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

public class InterstitialLoader extends BaseAdLoader {
    public InterstitialLoader(AdRequest request, AdUnit adUnit, AdLoader.AdLoadListener dispatchTask) {
        super(request, adUnit, dispatchTask);
    }

    @Override
    public void start(Context context) {

        PAGInterstitialAd.loadAd(adUnit.getUnitId(), new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {

                listener.onSuccess(request, adUnit, new InterstitialDisplay(request, adUnit, pagInterstitialAd));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(request, adUnit, message);
            }
        });
    }
}
