package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for an AppLovin MAX interstitial of one ad unit (see MaxFullscreenAd for its play).
 */
public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId, Context context) {
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }

    public void showAd(Activity activity) {
        play();
    }
}
