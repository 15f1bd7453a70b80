package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Shared part of the AppLovin MAX full-screen ad stand-ins: a load answers loaded on the main
 * looper; a show of a loaded ad plays through displayed (with its revenue), rewarded (rewarded
 * listeners only) and hidden, each a main-looper step; a show with nothing loaded fails to display.
 */
abstract class MaxFullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            loadedAd = new MaxAd();
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void destroy() {
        loadedAd = null;
    }

    void play() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null) {
            handler.post(() -> listener.onAdDisplayFailed(null, new MaxError("No ad loaded")));
            return;
        }
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        if (listener instanceof MaxRewardedAdListener) {
            handler.post(() -> ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward()));
        }
        handler.post(() -> listener.onAdHidden(ad));
    }
}
