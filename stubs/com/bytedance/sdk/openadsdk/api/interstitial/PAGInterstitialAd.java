package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for a Pangle interstitial: a load answers on the main looper (an error before
 * PAGSdk.init); a show plays through showed and dismissed, each a main-looper step.
 */
public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener listener;

    public static void loadAd(String placementId, PAGInterstitialRequest request,
                              PAGInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(-1, "PAGSdk is not initialized");
                return;
            }
            listener.onAdLoaded(new PAGInterstitialAd());
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShowed());
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdDismissed());
    }
}
