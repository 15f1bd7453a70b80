package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for a Pangle rewarded ad: a load answers on the main looper (an error before
 * PAGSdk.init); a show plays through showed, earned reward and dismissed, each a main-looper step.
 */
public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener listener;

    public static void loadAd(String placementId, PAGRewardedRequest request,
                              PAGRewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(-1, "PAGSdk is not initialized");
                return;
            }
            listener.onAdLoaded(new PAGRewardedAd());
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShowed());
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new PAGRewardItem()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdDismissed());
    }
}
