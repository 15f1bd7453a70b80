package com.bytedance.sdk.openadsdk.api.reward;

/**
 * Stand-in for the Pangle rewarded load listener.
 */
public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(int code, String message);
}
