package com.bytedance.sdk.openadsdk.api.interstitial;

/**
 * Stand-in for the Pangle interstitial load listener.
 */
public interface PAGInterstitialAdLoadListener {
    void onAdLoaded(PAGInterstitialAd ad);

    void onError(int code, String message);
}
