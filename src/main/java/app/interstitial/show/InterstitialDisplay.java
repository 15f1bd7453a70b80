/*
 * Presents a loaded Pangle interstitial full screen and maps its show, click and dismiss callbacks
 * onto the caller's interstitial listener, tagged with the inherited request and unit fields.
 */
package app.interstitial.show;

import ads.request.AdRequest;

import models.AdUnit;

import interstitial.BaseInterstitialAdapter;
import ads.result.AdResult;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;

public class InterstitialDisplay extends BaseInterstitialAdapter {

    private final PAGInterstitialAd interstitialAd;

    public InterstitialDisplay(AdRequest session, AdUnit adConfig, PAGInterstitialAd interstitialAd) {
        super(session, adConfig);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public boolean isReady() {
        // Readiness is not checked against the SDK, so any constructed display reports ready.
        return true;
    }

    @Override
    public boolean show(Activity activity, AdResult.InterstitialListener listener) {

        // The listener is installed before show is called, so the callbacks raised while the ad is
        // showing reach the caller.
        interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {


            @Override
            public void onAdShowed() {
                listener.onImpression(request, unit);
            }

            @Override
            public void onAdClicked() {
                listener.onClick(request, unit);
            }

            @Override
            public void onAdDismissed() {
                listener.onDismissed(request, unit);
            }
        });
        interstitialAd.show(activity);
        // True only means show was requested; whether the ad was displayed and dismissed arrives
        // later through the listener.
        return true;
    }
}
