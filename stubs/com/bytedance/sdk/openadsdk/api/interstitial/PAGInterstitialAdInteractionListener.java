package com.bytedance.sdk.openadsdk.api.interstitial;

/**
 * Stand-in for the Pangle interstitial interaction listener.
 */
public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
