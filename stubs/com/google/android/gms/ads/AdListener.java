package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner listener; every event does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
