package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for an AppLovin MAX rewarded ad of one ad unit (see MaxFullscreenAd for its play).
 */
public class MaxRewardedAd extends MaxFullscreenAd {

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        listen(listener);
    }

    public void showAd(String placement, String customData, Activity activity) {
        play();
    }
}
